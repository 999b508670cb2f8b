package com.lanbetro.tv.Carcam.share;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;


/** What the user and the world around the app do in the share and travel-notes runs. */
final class ShareRun {

    private ShareRun() {
    }

    /** A new user, logged in through the app's own calls; returns the phone. */
    static String login() {
        String tel = "138" + String.format(Locale.ROOT, "%08d", new Random().nextInt(100000000));
        AppRun.loggedIn(tel);
        return tel;
    }

    /** The newest share of the category on the share service, or null. */
    static JSONObject newestShare(int cid) throws IOException {
        JSONArray list = JSON.parseObject(AppRun.getText("http://api.share.example/app/sharelist?page=1&cid=" + cid))
                .getJSONObject("data").getJSONArray("list");
        return list.isEmpty() ? null : list.getJSONObject(0);
    }

    /** A form POSTed to url, as another phone's app sends it; the reply's status. */
    static int post(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        c.disconnect();
        return status;
    }

    /**
     * One GPS record as the camera writes it: time, latitude, N, longitude, E, speed in knots and
     * altitude; 53 bytes.
     */
    static String record(long startMillis, int second, double latMin, double lonMin, double knots, double altitude) {
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(startMillis + second * 1000L));
        String speed = String.format(Locale.ROOT, knots < 10 ? "%.5f" : knots < 100 ? "%.4f" : "%.3f", knots);
        return String.format(Locale.ROOT, "%s,%09.4f,N,%010.4f,E,%s,%05.1f", time, 2232.0 + latMin, 11356.0 + lonMin,
                speed, altitude);
    }

    /** A drive of n seconds heading north at 36 knots (about 1.1 km a minute), stored as a trip; returns its dateRaw. */
    static String storeTrip(long startMillis, int n) {
        StringBuilder path = new StringBuilder();
        String first = null;
        String last = null;
        for (int i = 0; i < n; i++) {
            String r = record(startMillis, i, i * 0.01, 0, i < 5 ? 0 : 36, 100 + (i % 20));
            path.append(i == 0 ? "" : "!").append(r);
            if (i == 0) {
                first = r;
            }
            last = r;
        }
        String[] f = first.split(",");
        String[] l = last.split(",");
        String dateRaw = f[0];
        String date = dateRaw.substring(0, 4) + "-" + dateRaw.substring(4, 6) + "-" + dateRaw.substring(6, 8);
        new NotesDataHelper(RuntimeEnvironment.getApplication()).saveDateDurationSpendPathStartRawCompleteRaw(dateRaw, date,
                f[0].substring(8, 10) + ":" + f[0].substring(10, 12) + "-" + l[0].substring(8, 10) + ":" + l[0].substring(10, 12),
                (n / 60) + "min", path.toString(), f[1], f[3], l[1], l[3], "N", "E", "N", "E", String.valueOf(n - 1));
        return dateRaw;
    }

    /** A JPEG carrying a GPS record in its APP15 segment, as the camera's pictures do. */
    static File jpegWithGps(File file, String gpsRecord) throws IOException {
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff336699);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] j = jpeg.toByteArray();
        byte[] gps = gpsRecord.getBytes(StandardCharsets.US_ASCII);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(j, 0, 2);
            int len = gps.length + 2;
            out.write(new byte[]{(byte) 0xFF, (byte) 0xEF, (byte) (len >> 8), (byte) len});
            out.write(gps);
            out.write(j, 2, j.length - 2);
        }
        return file;
    }

    static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }
}
