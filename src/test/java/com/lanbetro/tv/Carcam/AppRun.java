package com.lanbetro.tv.Carcam;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.videolan.libvlc.VLCApplication;

import java.util.function.BooleanSupplier;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** What the phone's user and system do around the app in a run: permission answers, screen hand-over. */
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
     * The app's camera link for real, as TabCarcam's startService does on the camera's Wi-Fi (call
     * after onCameraWifi): TCPCommService is created, every bindService of the app to it connects
     * to it, it is started and waits (bounded) for the link to the camera stand-in. Destroy the
     * returned controller at the end of the test.
     */
    public static org.robolectric.android.controller.ServiceController<com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService> cameraLink() {
        camera();
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ServiceController<com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService> link =
                org.robolectric.Robolectric.buildService(com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService.class),
                link.get().onBind(null));
        link.startCommand(0, 1);
        waitFor(com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService::isTcpCommRunning, 5000);
        return link;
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
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    "http://camera.service.example/standin/sms?tel=" + phone).openConnection();
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (java.util.Scanner s = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
                return s.hasNext() ? s.next().trim() : null;
            }
        } catch (java.io.IOException e) {
            return null;
        }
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

    private static com.lidroid.xutils.http.callback.RequestCallBack<String> stringCallBack(final String[] box, final int i) {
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
}
