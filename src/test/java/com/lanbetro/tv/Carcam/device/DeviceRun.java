package com.lanbetro.tv.Carcam.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.CloudStandIn;

/**
 * What happens around the device screens in a run, outside the app: the user's account in the
 * cloud (the SMS code read from the phone's inbox), cameras bound to it by other means, and what
 * the cloud keeps (a user's bound cameras, the messages kept for a camera).
 */
final class DeviceRun {

    private DeviceRun() {
    }

    static JSONObject cloud(String pathAndQuery) {
        CloudStandIn.start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + CloudStandIn.APP_HOST + pathAndQuery)
                    .openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            in.close();
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            return text.startsWith("{") ? JSON.parseObject(text) : new JSONObject().fluentPut("text", text);
        } catch (IOException e) {
            throw new IllegalStateException(pathAndQuery, e);
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs the phone's user in with the SMS code from their inbox; the app keeps the user as at its login. */
    static String loggedIn(String tel) {
        String smsToken = cloud("/user/sendcode?tel=" + tel).getString("token");
        String code = cloud("/standin/sms?tel=" + tel).getString("text");
        JSONObject login = cloud("/user/login?tel=" + tel + "&code=" + code + "&token=" + smsToken);
        try {
            new PreferencesUtil(RuntimeEnvironment.getApplication()).saveUserInfo(
                    new org.json.JSONObject(login.getJSONObject("data").toJSONString()),
                    new org.json.JSONObject(login.toJSONString()), tel);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return login.getString("token");
    }

    /** A camera bound to the user earlier (from another phone of theirs). */
    static void bound(String token, String sn, String name) {
        cloud("/device/bind?token=" + token + "&sn=" + sn + "&mac=02:00:00:00:00:00&name=" + enc(name) + "&hw=MC6");
    }

    /** The user's device list as the cloud gives it. */
    static JSONObject deviceList(String token) {
        return cloud("/device/list?token=" + token);
    }

    /** The hwcid of the user's camera with this sn. */
    static String cid(String token, String sn) {
        for (Object o : deviceList(token).getJSONArray("camera")) {
            JSONObject c = (JSONObject) o;
            if (sn.equals(c.getString("hwsn"))) {
                return c.getString("hwcid");
            }
        }
        return null;
    }
}
