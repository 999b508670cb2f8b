package com.lanbetro.tv.Carcam;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.videolan.libvlc.VLCApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone's user and system do around the app in a run: permission answers, screen
 * hand-over, the camera's Wi-Fi and the app's link to it, the stand-ins' pages, the bus heard.
 */
public final class AppRun {

    private AppRun() {
    }

    /**
     * Answers the activity's pending permission requests one by one, as a user tapping Allow (or
     * Deny), through Android's own result path; returns how many were answered.
     */
    public static int answerPermissions(Activity activity, boolean allow) {
        int answered = 0;
        ShadowActivity.PermissionsRequest last = null;
        ShadowActivity.PermissionsRequest request;
        while ((request = shadowOf(activity).getLastRequestedPermission()) != null && request != last
                && !activity.isFinishing()) {
            last = request;
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            }
            Intent data = new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                    ReflectionHelpers.ClassParameter.from(String.class, "@android:requestPermissions:"),
                    ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                    ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                    ReflectionHelpers.ClassParameter.from(Intent.class, data),
                    ReflectionHelpers.ClassParameter.from(String.class, "test"));
            answered++;
        }
        return answered;
    }

    /** The next screen of this app the activity started, passing over the system's permission screens. */
    public static Intent nextScreen(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(activity.getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    /** Starts the camera stand-in (once per JVM; standin.CameraStandIn.reset() restores its sample card). */
    public static void camera() {
        standin.CameraStandIn.start();
    }

    /**
     * Android's side of the app's TCP service before any screen starts it: TCPCommService is
     * created and every bindService of the app to it connects to it. Destroy the returned
     * controller at the end of the test.
     */
    public static ServiceController<TCPCommService> cameraService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TCPCommService.class);
        ServiceController<TCPCommService> service = Robolectric.buildService(TCPCommService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCPCommService.class),
                service.get().onBind(intent));
        return service;
    }

    /**
     * Starts the bound TCP service as TabCarcam's startService does on the camera's Wi-Fi (call
     * after onCameraWifi) and waits (bounded) for its link to the camera stand-in.
     */
    public static ServiceController<TCPCommService> cameraLink(ServiceController<TCPCommService> service) {
        camera();
        service.startCommand(0, 1);
        if (!waitFor(TCPCommService::isTcpCommRunning, 5000)) {
            throw new AssertionError("no camera link");
        }
        return service;
    }

    /**
     * The app's camera link for real: cameraService() started by cameraLink(service). Destroy the
     * returned controller at the end of the test.
     */
    public static ServiceController<TCPCommService> cameraLink() {
        return cameraLink(cameraService());
    }

    /**
     * Ends a test's TCP service as Android destroys it: its link is closed and waited for (bounded),
     * so TCPCommService's statics do not carry the link into the next test. Null is let be.
     */
    public static void endLink(ServiceController<TCPCommService> service) {
        if (service != null) {
            service.destroy();
            waitFor(() -> !TCPCommService.isTcpCommRunning(), 5000);
        }
    }

    /** The address of the camera stand-in (127.0.0.2 unless the run names another loopback address). */
    public static String cameraHost() {
        return System.getProperty("standin.camera.host", "127.0.0.2");
    }

    /**
     * Puts the phone on the camera's Wi-Fi (an SSID such as "M-CAM01"): the system reports the
     * network and broadcasts the change, then the app's camera-address setting is pointed at the
     * camera stand-in.
     */
    public static void onCameraWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setMacAddress("02:1a:11:f0:00:01");
        shadowOf(info).setNetworkId(1); // a joined network has an id (-1 means none)
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(cm).setActiveNetworkInfo(network);
        // set first: the screens that hear "wificonnected" call the camera at once
        VLCApplication.getInstrance().ip = cameraHost();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        VLCApplication.getInstrance().ip = cameraHost();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.nanoTime() + millis * 1000000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Starts the cloud stand-in (the app server, the share service, the upload store). */
    public static void cloud() {
        standin.CloudStandIn.start();
    }

    /** The last SMS code the cloud stand-in sent to the phone (its SMS inbox page), or null. */
    public static String smsCode(String phone) {
        try {
            return getText("http://camera.service.example/standin/sms?tel=" + phone).trim();
        } catch (IOException e) {
            return null;
        }
    }

    /** The body of a GET of url (a page of a stand-in); an IOException when it answers with an HTTP error. */
    public static byte[] get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) != -1; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The body of a GET of url as UTF-8 text. */
    public static String getText(String url) throws IOException {
        return new String(get(url), StandardCharsets.UTF_8);
    }

    /** The HTTP status a GET of url gets, or -1 when nothing answers. */
    public static int status(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            int code = c.getResponseCode();
            c.disconnect();
            return code;
        } catch (IOException e) {
            return -1;
        }
    }

    /** A page of the camera stand-in's web server ("/system.ini", "/ini.htm?cmd=...") as text. */
    public static String cameraPage(String path) {
        try {
            return getText("http://" + cameraHost() + path);
        } catch (IOException e) {
            throw new AssertionError(path + ": " + e, e);
        }
    }

    /** A [funcset] value of the camera's system.ini as the camera serves it now, or null. */
    public static String cameraSetting(String key) {
        for (String line : cameraPage("/system.ini").split("\r?\n")) {
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1).trim();
            }
        }
        return null;
    }

    /**
     * Logs the phone's user in on the cloud stand-in through the app's own calls (SMS code, then
     * the login with it; a new phone is registered) and stores what the app's login stores
     * (PreferencesUtil.saveUserInfo: phone, token, id, name, avatar).
     */
    public static void loggedIn(final String phone) {
        cloud();
        final String[] box = new String[2];
        com.lanbetro.tv.Carcam.framework.net.ApiUtils.SendCode(phone, stringCallBack(box, 0));
        if (!waitFor(() -> box[0] != null, 10000)) {
            throw new IllegalStateException("no answer to SendCode");
        }
        String loginToken = com.alibaba.fastjson.JSON.parseObject(box[0]).getString("token");
        com.lanbetro.tv.Carcam.framework.net.ApiUtils.VerfiLogin(phone, smsCode(phone), loginToken, stringCallBack(box, 1));
        if (!waitFor(() -> box[1] != null, 10000)) {
            throw new IllegalStateException("no answer to VerfiLogin");
        }
        try {
            org.json.JSONObject whole = new org.json.JSONObject(box[1]);
            if (!"1".equals(whole.getString("ok"))) {
                throw new IllegalStateException("login refused: " + box[1]);
            }
            new com.lanbetro.tv.Carcam.common.utils.PreferencesUtil(RuntimeEnvironment.getApplication())
                    .saveUserInfo(whole.getJSONObject("data"), whole, phone);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(box[1], e);
        }
    }

    /**
     * An xUtils callback that puts the reply's text into box[i]; a failure puts
     * {"ok":"0","msg":...} there.
     */
    public static com.lidroid.xutils.http.callback.RequestCallBack<String> stringCallBack(final String[] box, final int i) {
        return new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                box[i] = responseInfo.result;
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                box[i] = "{\"ok\":\"0\",\"msg\":\"" + msg + "\"}";
            }
        };
    }

    /** The first view under root (itself included) that shows exactly this text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Records the BusEvents the app posts while it listens (start() to stop()). */
    public static class Heard {
        public final List<BusEvent> events = new CopyOnWriteArrayList<>();

        public Heard start() {
            EventBus.getDefault().register(this);
            return this;
        }

        public void stop() {
            EventBus.getDefault().unregister(this);
        }

        public void onEvent(BusEvent event) {
            events.add(event);
        }

        /** The first event heard with this text, or null. */
        public BusEvent find(String text) {
            for (BusEvent e : events) {
                if (text.equals(e.getText())) {
                    return e;
                }
            }
            return null;
        }

        public long count(String text) {
            return events.stream().filter(e -> text.equals(e.getText())).count();
        }
    }
}
