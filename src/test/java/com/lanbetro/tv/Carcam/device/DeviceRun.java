package com.lanbetro.tv.Carcam.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URLEncoder;

import standin.CloudStandIn;

/**
 * What happens around the device screens in a run, outside the app: the user's account in the
 * cloud, cameras bound to it by other means, and what the cloud keeps (a user's bound cameras,
 * the messages kept for a camera).
 */
final class DeviceRun {

    private DeviceRun() {
    }

    /** A GET of the cloud stand-in's app server: its JSON reply. */
    static JSONObject cloud(String pathAndQuery) {
        CloudStandIn.start();
        try {
            return JSON.parseObject(AppRun.getText("http://" + CloudStandIn.APP_HOST + pathAndQuery));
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

    /** Logs the phone's user in through the app's own calls (AppRun.loggedIn); returns the token the app stored. */
    static String loggedIn(String tel) {
        AppRun.loggedIn(tel);
        return new PreferencesUtil(RuntimeEnvironment.getApplication()).getToken();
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
