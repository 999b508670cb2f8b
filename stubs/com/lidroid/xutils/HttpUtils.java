// Stand-in for xUtils 2's HttpUtils (no registry serves it): real HTTP over HttpURLConnection, only the members this app calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each request runs on a small background pool; every callback (onStart, onLoading, onSuccess,
 * onFailure, onCancelled) is posted to the main thread, so callers may start requests from any thread.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static final String CHARSET = "UTF-8";
    private static final int TIMEOUT_MS = 15 * 1000;
    private static final long PROGRESS_INTERVAL_MS = 200;

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int n;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils #" + (++n));
            t.setDaemon(true);
            return t;
        }
    });

    private static Handler mainHandler;

    public HttpUtils() {
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    /** The answer body is handed over as a String (the callers use RequestCallBack<String>). */
    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url,
                                   final RequestParams params, final RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<>();
        postStart(handler, callBack);
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                if (handler.isCancelled()) {
                    postCancelled(callBack);
                    return;
                }
                HttpURLConnection conn = null;
                try {
                    conn = open(method, withQuery(url, params), params);
                    writeBody(conn, method, params, handler, callBack);
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        String reason = conn.getResponseMessage();
                        postFailure(handler, callBack, new HttpException(code, reason), reason != null ? reason : ("HTTP " + code));
                        return;
                    }
                    String body = readString(conn.getInputStream(), charsetOf(conn.getContentType()));
                    @SuppressWarnings("unchecked")
                    T result = (T) body;
                    postSuccess(handler, callBack, new ResponseInfo<T>(result, code));
                } catch (IOException e) {
                    Log.e(TAG, method + " " + url + " failed: " + e);
                    postFailure(handler, callBack, new HttpException(e), messageOf(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        return handler;
    }

    /** GETs url into the file target (parent folders are created); progress goes to onLoading. */
    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return download(url, target, false, false, callBack);
    }

    /**
     * autoResume: an existing partial file is continued with a Range request, and a cancelled or
     * failed download keeps what it wrote; otherwise the file is written anew and a partial one
     * is deleted. autoRename: the finished file takes the name from the answer's
     * Content-Disposition, in the same folder.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      final boolean autoRename, final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<>();
        postStart(handler, callBack);
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                if (handler.isCancelled()) {
                    postCancelled(callBack);
                    return;
                }
                File file = new File(target);
                HttpURLConnection conn = null;
                boolean written = false;
                boolean done = false;
                try {
                    long existing = autoResume && file.isFile() ? file.length() : 0;
                    conn = open(HttpRequest.HttpMethod.GET, url, null);
                    if (existing > 0) {
                        conn.setRequestProperty("Range", "bytes=" + existing + "-");
                    }
                    int code = conn.getResponseCode();
                    if (code == 416 && existing > 0) {
                        // Nothing left past the end of the file: it is already complete.
                        done = true;
                        postLoading(handler, callBack, existing, existing, false);
                        postSuccess(handler, callBack, new ResponseInfo<File>(file, code));
                        return;
                    }
                    if (code >= 300) {
                        String reason = conn.getResponseMessage();
                        postFailure(handler, callBack, new HttpException(code, reason), reason != null ? reason : ("HTTP " + code));
                        return;
                    }
                    boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                    long current = append ? existing : 0;
                    long length = conn.getContentLength();
                    long total = length < 0 ? -1 : length + current;
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    long lastReport = 0;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, append);
                    written = true;
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            if (handler.isCancelled()) {
                                break;
                            }
                            out.write(buf, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            // Progress goes out at a fixed 200 ms interval. xUtils instead paces
                            // onLoading by the rate set on the RequestCallBack.
                            if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                                lastReport = now;
                                postLoading(handler, callBack, total, current, false);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (handler.isCancelled()) {
                        postCancelled(callBack);
                        return;
                    }
                    postLoading(handler, callBack, total < 0 ? current : total, current, false);
                    if (autoRename) {
                        String name = fileNameOf(conn.getHeaderField("Content-Disposition"));
                        if (name != null) {
                            File renamed = new File(file.getParentFile(), name);
                            if (file.renameTo(renamed)) {
                                file = renamed;
                            }
                        }
                    }
                    done = true;
                    postSuccess(handler, callBack, new ResponseInfo<File>(file, code));
                } catch (IOException e) {
                    Log.e(TAG, "download " + url + " failed: " + e);
                    postFailure(handler, callBack, new HttpException(e), messageOf(e));
                } finally {
                    if (written && !done && !autoResume && file.exists()) {
                        // A partial file must not pass for a complete one.
                        file.delete();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        return handler;
    }

    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        for (String part : disposition.split(";")) {
            part = part.trim();
            if (part.regionMatches(true, 0, "filename=", 0, 9)) {
                String name = new File(part.substring(9).replace("\"", "").trim()).getName();
                return name.isEmpty() ? null : name;
            }
        }
        return null;
    }

    // ---- request building ----

    private static HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestMethod(method.name());
        conn.setInstanceFollowRedirects(true);
        // Caching is off for every method. xUtils instead keeps GET answers in its own cache.
        conn.setUseCaches(false);
        return conn;
    }

    private static String withQuery(String url, RequestParams params) throws UnsupportedEncodingException {
        if (params == null || params.getQueryStringParams().isEmpty()) {
            return url;
        }
        String query = encodeForm(params.getQueryStringParams());
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    private static String encodeForm(List<String[]> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], CHARSET)).append('=')
                    .append(URLEncoder.encode(p[1] == null ? "" : p[1], CHARSET));
        }
        return sb.toString();
    }

    /** POST and PUT carry a body: the entity if set, multipart when files were added, else a form. */
    private <T> void writeBody(HttpURLConnection conn, HttpRequest.HttpMethod method, RequestParams params,
                               HttpHandler<T> handler, RequestCallBack<T> callBack) throws IOException {
        if (params == null || (method != HttpRequest.HttpMethod.POST && method != HttpRequest.HttpMethod.PUT)) {
            return;
        }
        HttpEntity entity = params.getEntity();
        if (entity != null) {
            Header type = entity.getContentType();
            if (type != null) {
                conn.setRequestProperty("Content-Type", type.getValue());
            }
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            try {
                entity.writeTo(out);
            } finally {
                out.close();
            }
            return;
        }
        if (!params.getFileParams().isEmpty()) {
            writeMultipart(conn, params, handler, callBack);
            return;
        }
        if (params.getBodyParams().isEmpty()) {
            return;
        }
        byte[] body = encodeForm(params.getBodyParams()).getBytes(CHARSET);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    private <T> void writeMultipart(HttpURLConnection conn, RequestParams params,
                                    HttpHandler<T> handler, RequestCallBack<T> callBack) throws IOException {
        String boundary = "----HttpUtils" + UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setDoOutput(true);
        conn.setChunkedStreamingMode(8192);
        long total = 0;
        for (File f : params.getFileParams().values()) {
            total += f.length();
        }
        long current = 0;
        OutputStream out = conn.getOutputStream();
        try {
            for (String[] p : params.getBodyParams()) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + p[0] + "\"\r\n"
                        + "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
                out.write((p[1] == null ? "" : p[1]).getBytes(CHARSET));
                out.write("\r\n".getBytes(CHARSET));
            }
            for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
                File f = e.getValue();
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + f.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
                InputStream in = new FileInputStream(f);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        current += n;
                        // Every uploaded chunk posts onLoading with no pacing, unlike xUtils,
                        // which paces upload progress by the callback's rate as well.
                        postLoading(handler, callBack, total, current, true);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes(CHARSET));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        } finally {
            out.close();
        }
    }

    // ---- answer reading ----

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return CHARSET;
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
                return bos.toString(CHARSET);
            }
        } finally {
            in.close();
        }
    }

    private static String messageOf(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    // ---- main-thread delivery ----

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static <T> void postStart(final HttpHandler<T> handler, final RequestCallBack<T> cb) {
        if (cb == null) {
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    cb.onStart();
                }
            }
        });
    }

    private static <T> void postLoading(final HttpHandler<T> handler, final RequestCallBack<T> cb,
                                        final long total, final long current, final boolean uploading) {
        if (cb == null) {
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    cb.onLoading(total, current, uploading);
                }
            }
        });
    }

    private static <T> void postSuccess(final HttpHandler<T> handler, final RequestCallBack<T> cb, final ResponseInfo<T> info) {
        if (cb == null) {
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                if (handler.isCancelled()) {
                    cb.onCancelled();
                } else {
                    cb.onSuccess(info);
                }
            }
        });
    }

    private static <T> void postFailure(final HttpHandler<T> handler, final RequestCallBack<T> cb,
                                        final HttpException error, final String msg) {
        if (cb == null) {
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                if (handler.isCancelled()) {
                    cb.onCancelled();
                } else {
                    cb.onFailure(error, msg);
                }
            }
        });
    }

    private static <T> void postCancelled(final RequestCallBack<T> cb) {
        if (cb == null) {
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                cb.onCancelled();
            }
        });
    }
}
