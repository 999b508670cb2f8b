package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;
import java.util.List;

/** The phone's network state. */
public class NetUtil {
    private static final String TAG = "NetUtil";
    /** What Android reports when the MAC or the SSID is withheld. */
    private static final String NO_MAC = "02:00:00:00:00:00";
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** True when the phone has a connected network (the camera's Wi-Fi counts). */
    @SuppressWarnings("deprecation")
    public static boolean hasNet(Context context) {
        try {
            NetworkInfo info = activeNetwork(context);
            return info != null && info.isConnected();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /** True when the phone has a connected network that is also available for traffic. */
    @SuppressWarnings("deprecation")
    public static boolean hasNetEx(Context context) {
        try {
            NetworkInfo info = activeNetwork(context);
            return info != null && info.isConnected() && info.isAvailable();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /** True when the active network is Wi-Fi. */
    @SuppressWarnings("deprecation")
    public static boolean isWifi(Context context) {
        try {
            NetworkInfo info = activeNetwork(context);
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /** True when the Wi-Fi network is connected. */
    @SuppressWarnings("deprecation")
    public static boolean checkWifiIsConnect(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifi != null && wifi.isConnected();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /** The Wi-Fi connection's info, or null when Wi-Fi is off or joined to no network. */
    public static WifiInfo checkWifiSsd(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null || !wm.isWifiEnabled()) {
                return null;
            }
            WifiInfo info = wm.getConnectionInfo();
            if (info == null || info.getSSID() == null || info.getNetworkId() == -1) {
                return null;
            }
            return info;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /** The joined Wi-Fi network's name without quotes, or "" when unknown. */
    public static String getSSID(Context context) {
        WifiInfo info = checkWifiSsd(context);
        if (info == null) {
            return "";
        }
        String ssid = info.getSSID();
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** The phone's Wi-Fi MAC "aa:bb:cc:dd:ee:ff" (from wlan0 when Android withholds it). */
    @SuppressWarnings("deprecation")
    public static String getLocalMacAddress(Context context) {
        String mac = null;
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            if (info != null) {
                mac = info.getMacAddress();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        if (mac == null || NO_MAC.equals(mac)) {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                        continue;
                    }
                    byte[] bytes = nif.getHardwareAddress();
                    if (bytes == null) {
                        break;
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte b : bytes) {
                        if (sb.length() > 0) {
                            sb.append(':');
                        }
                        sb.append(String.format("%02x", b & 0xff));
                    }
                    mac = sb.toString();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        return mac == null ? NO_MAC : mac;
    }

    /** Host and port that ping() reaches: the app's cloud service. */
    static String PING_HOST = "camera.service.example";
    static int PING_PORT = 80;

    /**
     * True when the cloud service answers a TCP connect within 3 s. Called on the main thread by
     * its caller, so the connect runs on its own thread and this waits for it.
     */
    public static boolean ping() {
        final boolean[] ok = {false};
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(PING_HOST, PING_PORT), 3000);
                    ok[0] = true;
                } catch (Exception e) {
                    Log.e(TAG, "ping " + PING_HOST + " : " + e);
                } finally {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        t.start();
        try {
            t.join(3500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return ok[0];
    }
}
