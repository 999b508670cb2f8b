// Stand-in for KJFrame's KJHttp (no registry serves it): real HTTP over HttpURLConnection, only the members this app calls.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Requests run on a small background pool; onSuccess/onFailure and then onFinish are posted to the
 * main thread. Nothing is cached, so the useCache flag and cleanCache() have no effect.
 */
public class KJHttp {
    private static final String TAG = "KJHttp";
    private static final int TIMEOUT_MS = 5000;

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int n;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "KJHttp #" + (++n));
            t.setDaemon(true);
            return t;
        }
    });

    private static Handler mainHandler;

    public KJHttp() {
    }

    public void cleanCache() {
    }

    public void get(String url, HttpCallBack callBack) {
        request("GET", url, null, callBack);
    }

    public void post(String url, HttpParams params, HttpCallBack callBack) {
        request("POST", url, params, callBack);
    }

    public void post(String url, HttpParams params, boolean useCache, HttpCallBack callBack) {
        request("POST", url, params, callBack);
    }

    private void request(final String method, final String url, final HttpParams params, final HttpCallBack callBack) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod(method);
                    conn.setUseCaches(false);
                    if (params != null) {
                        byte[] body = params.toFormString().getBytes("UTF-8");
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        conn.setDoOutput(true);
                        conn.setFixedLengthStreamingMode(body.length);
                        OutputStream out = conn.getOutputStream();
                        try {
                            out.write(body);
                        } finally {
                            out.close();
                        }
                    }
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        String reason = conn.getResponseMessage();
                        deliverFailure(callBack, code, reason != null ? reason : ("HTTP " + code));
                        return;
                    }
                    deliverSuccess(callBack, readString(conn.getInputStream(), charsetOf(conn.getContentType())));
                } catch (IOException e) {
                    Log.e(TAG, method + " " + url + " failed: " + e);
                    deliverFailure(callBack, -1, e.getMessage() != null ? e.getMessage() : e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static String readString(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            try {
                return bos.toString(charset);
            } catch (UnsupportedEncodingException e) {
                return bos.toString("UTF-8");
            }
        } finally {
            in.close();
        }
    }

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static void deliverSuccess(final HttpCallBack cb, final String body) {
        if (cb == null) {
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                try {
                    cb.onSuccess(body);
                } finally {
                    cb.onFinish();
                }
            }
        });
    }

    private static void deliverFailure(final HttpCallBack cb, final int errorNo, final String msg) {
        if (cb == null) {
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                try {
                    cb.onFailure(errorNo, msg);
                } finally {
                    cb.onFinish();
                }
            }
        });
    }
}
