package com.lanbetro.tv.Carcam.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * GPS records of the camera and assorted helpers.
 * A GPS record is a text line "yyyyMMddHHmmss,ddmm.mmmm,N|S,dddmm.mmmm,E|W[,...]": latitude and
 * longitude in degrees and decimal minutes, unsigned, with their hemispheres in the next field.
 */
public class SomeUtils {
    private static final String TAG = "SomeUtils";

    /** True for a mainland mobile number (see StringUtil.isMobileNO). */
    public static boolean checkPhoneFormate(String phone) {
        return StringUtil.isMobileNO(phone == null ? null : phone.trim());
    }

    /** Lets the media scanner (and so the gallery) know about the file. */
    public static void scanFileToGallery(String path, Context context) {
        fileScan(context, path);
    }

    /** Lets the media scanner (and so the gallery) know about the file. */
    public static void fileScan(Context context, String path) {
        if (context == null || path == null) {
            return;
        }
        try {
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
        } catch (Exception e) {
            Log.e(TAG, "扫描文件失败 : " + e);
        }
    }

    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "删除失败 : " + path);
        }
    }

    /** True if a service of this class name runs in the app. */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** True when the app shows Chinese. */
    @SuppressWarnings("deprecation")
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return "zh".equals(locale.getLanguage());
    }

    /** count bytes of src from begin. */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /**
     * The GPS record a camera picture carries in its JPEG APP15 segment (marker 0xFF 0xEF, then two
     * bytes of big-endian length that count themselves). Throws when the file has none.
     */
    public static String extractGpsFromFile(String path) throws Exception {
        File file = new File(path);
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            int first = in.read();
            while (first != -1) {
                int second = in.read();
                if (second == -1) {
                    break;
                }
                if (first == 0xFF && second == 0xEF) {
                    int hi = in.read();
                    int lo = in.read();
                    if (hi < 0 || lo < 0) {
                        break;
                    }
                    int len = ((hi << 8) | lo) - 2;
                    if (len <= 0) {
                        break;
                    }
                    byte[] buff = new byte[len];
                    int read = 0;
                    while (read < len) {
                        int n = in.read(buff, read, len - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                    String gps = new String(buff, 0, read, "UTF-8").trim();
                    if (gps.split(",").length < 5) {
                        throw new Exception("bad gps record in " + path + " : " + gps);
                    }
                    return gps;
                }
                first = second;
            }
        } finally {
            in.close();
        }
        throw new Exception("no gps record in " + path);
    }

    /** Field 1 of a record: the raw latitude. */
    public static String parseLatiGPSFromReadLine(String line) {
        return line.split(",")[1];
    }

    /** Field 3 of a record: the raw longitude. */
    public static String parseLontiGPSFromReadLine(String line) {
        return line.split(",")[3];
    }

    /** Field 2 of a record: N or S. */
    public static String getLatiSymbol(String line) {
        return line.split(",")[2];
    }

    /** Field 4 of a record: E or W. */
    public static String getLontiSymbol(String line) {
        return line.split(",")[4];
    }

    /** Raw "ddmm.mmmm" (or "dddmm.mmmm") to unsigned decimal degrees. */
    private static double rawToDegrees(String raw) {
        double v = Double.parseDouble(raw.trim());
        double degrees = Math.floor(v / 100);
        double minutes = v - degrees * 100;
        return degrees + minutes / 60.0;
    }

    private static double signed(double degrees, String symbol, String negative) {
        return (symbol != null && symbol.trim().equalsIgnoreCase(negative)) ? -degrees : degrees;
    }

    /** Raw "ddmm.mmmm" to decimal degrees as text (unsigned), e.g. "2232.5000" gives "22.541666...". */
    public static String computeLL(String raw) {
        return String.valueOf(rawToDegrees(raw));
    }

    /** A raw record's position as WGS-84 degrees (S and W negative), for the AMap 3D map. */
    public static com.amap.api.maps.model.LatLng turnRawToGaodeLatLng(String latiRaw, String lontiRaw, String latiSymbol, String lontiSymbol) {
        double lat = signed(rawToDegrees(latiRaw), latiSymbol, "S");
        double lon = signed(rawToDegrees(lontiRaw), lontiSymbol, "W");
        return new com.amap.api.maps.model.LatLng(lat, lon);
    }

    /** As turnRawToGaodeLatLng, for the AMap 2D map. */
    public static com.amap.api.maps2d.model.LatLng trunRawTo2DGaoDeLatLng(String latiRaw, String lontiRaw, String latiSymbol, String lontiSymbol) {
        double lat = signed(rawToDegrees(latiRaw), latiSymbol, "S");
        double lon = signed(rawToDegrees(lontiRaw), lontiSymbol, "W");
        return new com.amap.api.maps2d.model.LatLng(lat, lon);
    }
}
