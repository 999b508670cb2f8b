/*
 * Fetches the newest firmware for the camera's model over HTTP and hands the answer to the
 * callback. run reads the model and version that zzService saved in its preferences, builds a GET
 * query from them, and calls request. request does the HTTP exchange with HttpURLConnection and
 * wraps the status and body in an Apache HttpResponse, so both kinds of callback see one type.
 * thread_upload_machine_info reuses request for its form POST. Every path through run ends in
 * exactly one onSuccess or onFail call with MODE.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the cloud for the newest firmware of the connected camera's model (prefs "zzService": md,
 * hv, which zzService keeps); the reply goes to the callback with mode 2, a failed request with
 * onFail. The callback is the zzService that started the thread, so it is also the Context.
 */
public class thread_getHV extends Thread {
    private static final String TAG = "thread_getHV";
    /**
     * The mode passed with every callback from this thread, so the shared INetCallBack can tell
     * this reply from the upload's mode 1.
     */
    public static final int MODE = 2;
    private final INetCallBack callBack;

    public thread_getHV(INetCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void run() {
        String md = null;
        String hv = null;
        // Preferences can only be read through a Context. If the callback is not one, md and hv
        // stay null and the request is skipped below.
        if (callBack instanceof Context) {
            SharedPreferences sp = ((Context) callBack).getSharedPreferences("zzService", Context.MODE_PRIVATE);
            md = sp.getString("md", null);
            hv = sp.getString("hv", null);
        }
        // With no model or version to ask about, no request is made and onFail gets a null
        // response.
        if (md == null || hv == null) {
            Log.e(TAG, "记录仪型号或版本未知，不检查固件");
            callBack.onFail(null, MODE);
            return;
        }
        try {
            // Each value is form-encoded so spaces or '&' cannot break the query; for example, md
            // "A B" is sent as "A+B".
            String url = ApiUtils.URL_HARD_VERSION + "?md=" + URLEncoder.encode(md, "UTF-8") + "&hv=" + URLEncoder.encode(hv, "UTF-8");
            HttpResponse response = request(url, null);
            // Only 200 counts as success. Any other code, including other 2xx codes, goes to
            // onFail with the response so its body can be read.
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                callBack.onSuccess(response, MODE);
            } else {
                callBack.onFail(response, MODE);
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            callBack.onFail(null, MODE);
        }
    }

    /** GET (form null) or form POST of url; the answer as an HttpResponse holding the whole body. */
    static HttpResponse request(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The times are in milliseconds. A timeout throws a SocketTimeoutException, which is an
        // IOException and so reaches the caller's catch.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        try {
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body must be written before getResponseCode, which sends the request and
                // waits for the reply.
                conn.getOutputStream().write(form.getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            // For 4xx and 5xx codes getInputStream would throw, so the error body is read instead.
            // getErrorStream can return null, which leaves the body empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                // The loop stops when read returns -1 at the end of the stream.
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, conn.getResponseMessage());
            // The whole body is copied into memory, so the response can still be read after the
            // disconnect in finally.
            ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
            // The content type is null when the server sent no Content-Type header.
            entity.setContentType(conn.getContentType());
            response.setEntity(entity);
            return response;
        } finally {
            conn.disconnect();
        }
    }
}
