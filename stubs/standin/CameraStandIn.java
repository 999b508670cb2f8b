// Stand-in for the Wi-Fi dash cam (a device: no registry serves it): its TCP command protocol on
// port 10080 and its web server on port 80, working on a card of small sample files in a temp folder.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * The camera, bound to System.getProperty("standin.camera.host", "127.0.0.2"):
 * <ul>
 * <li>TCP 10080: the protocol of CameraLink. On connect it sends its sys info (ROM version and
 * MAC, model, IMEI), while its connect_auth setting is 1 asks the phone for the spoken code, and
 * announces the alarm pictures on its card (each carrying its GPS log's record of its time).
 * It answers settings from its system.ini [funcset], SD and file sizes measured from its folders,
 * deletes, format, the spoken codes, voice wake-up training, its rear camera's state, snapshots
 * (a new alarm picture, announced to every phone) and heartbeats.</li>
 * <li>HTTP 80: ini.htm?cmd=commonvideolist|alarmvideolist|backcommonvideolist|gpsdatalist,
 * /system.ini, /gps/&lt;yyyyMMdd&gt;.dat, the files of its folders (mp4, alarm, back, thumb, jpg)
 * with byte ranges, and the live streams /livesubstream.h264, /livesubstreamback.h264 (endless).</li>
 * </ul>
 * The codes it speaks are printed and kept readable through {@link #lastSpokenCode()}, as a
 * person next to the camera would hear them.
 */
public final class CameraStandIn {
    public static final int TCP_PORT = 10080;
    public static final int HTTP_PORT = 80;

    private static CameraCard card;
    private static boolean started;
    private static ServerSocket tcp;
    private static HttpServer http;
    static final List<CameraLink> links = new CopyOnWriteArrayList<>();
    static final Voice voice = new Voice();
    private static final Map<String, Integer> codes = new TreeMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** The voice wake-up state of the camera. */
    static final class Voice {
        boolean trainMode;
        String session;
        int index;
        int times;
        int recorded;
        final Map<Integer, String> words = new TreeMap<>();
    }

    private CameraStandIn() {
    }

    public static String host() {
        return System.getProperty("standin.camera.host", "127.0.0.2");
    }

    /** Starts the camera once: a fresh card of samples, then its two servers. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            File root = Files.createTempDirectory("camera-standin").toFile();
            root.deleteOnExit();
            card = new CameraCard(root);
            card.factory();
            InetAddress addr = InetAddress.getByName(host());
            try {
                tcp = new ServerSocket();
                tcp.setReuseAddress(true);
                tcp.bind(new InetSocketAddress(addr, TCP_PORT));
                http = HttpServer.create(new InetSocketAddress(addr, HTTP_PORT), 16);
            } catch (java.net.BindException e) {
                // Another copy of this class (another class loader of the same JVM) serves the camera.
                log("already serving on " + host() + " (" + e.getMessage() + ")");
                if (tcp != null) {
                    tcp.close();
                }
                started = true;
                return;
            }
            http.createContext("/", CameraStandIn::serve);
            http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "camera-http")));
            http.start();
            daemon(CameraStandIn::accept, "camera-tcp").start();
            started = true;
            log("camera up on " + host() + " (tcp " + TCP_PORT + ", http " + HTTP_PORT + "), card " + root);
        } catch (IOException e) {
            throw new IllegalStateException("camera stand-in: " + e, e);
        }
    }

    /**
     * Puts the camera back as it left the factory: the sample card, the default settings, no
     * trained voice, no spoken code; connected phones are dropped (they reconnect as usual).
     */
    public static void reset() {
        start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + host() + "/standin/reset").openConnection();
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException("camera stand-in reset: " + e, e);
        }
    }

    /** The last code the camera spoke (the connect code or the bind code), or null. */
    public static String lastSpokenCode() {
        return System.getProperty("standin.camera.spokencode");
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    static void log(String s) {
        System.out.println("[camera stand-in] " + s);
    }

    /* ------------------------------ TCP ------------------------------ */

    private static void accept() {
        while (true) {
            try {
                Socket s = tcp.accept();
                s.setTcpNoDelay(true);
                CameraLink link = new CameraLink(s, card);
                links.add(link);
                daemon(link, "camera-link").start();
            } catch (IOException e) {
                log("accept: " + e);
                return;
            }
        }
    }

    /** Sends a notice to every connected phone. */
    static void broadcast(int cmd, byte[] payload) {
        for (CameraLink l : links) {
            try {
                l.send(cmd, payload);
            } catch (IOException e) {
                links.remove(l);
                l.close();
            }
        }
    }

    static int newCode() {
        return random.nextInt(10000);
    }

    /** The camera says a code through its speaker. */
    static synchronized void speak(String kind, int code) {
        String text = String.format("%04d", code);
        codes.put(kind, code);
        System.setProperty("standin.camera.spokencode", text);
        log("speaks the " + kind + " code: " + text);
    }

    /** True when the digits typed are the code last spoken of that kind (compared as numbers). */
    static synchronized boolean checkCode(String kind, int digits) {
        Integer code = codes.get(kind);
        return code != null && code == digits;
    }

    private static synchronized void factory() throws IOException {
        for (CameraLink l : links) {
            links.remove(l);
            l.close();
        }
        codes.clear();
        System.clearProperty("standin.camera.spokencode");
        synchronized (voice) {
            voice.trainMode = false;
            voice.session = null;
            voice.words.clear();
        }
        card.factory();
    }

    /* ------------------------------ HTTP ------------------------------ */

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            String query = ex.getRequestURI().getRawQuery();
            if (path.equals("/ini.htm")) {
                String cmd = param(query, "cmd");
                String body;
                if ("commonvideolist".equals(cmd)) {
                    body = card.commonVideoList();
                } else if ("alarmvideolist".equals(cmd)) {
                    body = card.alarmVideoList();
                } else if ("backcommonvideolist".equals(cmd)) {
                    body = card.backVideoList();
                } else if ("gpsdatalist".equals(cmd)) {
                    body = card.gpsDataList();
                } else {
                    reply(ex, 404, "text/plain", "no such cmd".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                reply(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/system.ini")) {
                reply(ex, 200, "text/plain; charset=utf-8", card.systemIni().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/standin/reset")) {
                factory();
                reply(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                File f = card.file(path.startsWith("/") ? path.substring(1) : path);
                if (f == null) {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/livesubstream")) {
                    serveLive(ex, f);
                } else {
                    serveFile(ex, f);
                }
            }
        } catch (RuntimeException e) {
            log("http: " + e);
            reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void serveFile(HttpExchange ex, File f) throws IOException {
        String name = f.getName().toLowerCase();
        String type = name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".h264") ? "video/h264" : "text/plain";
        long length = f.length();
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            try {
                from = Long.parseLong(range.substring(6, range.length() - 1));
            } catch (NumberFormatException e) {
                from = 0;
            }
        }
        if (from >= length && from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
            ex.sendResponseHeaders(206, length - from);
        } else {
            ex.sendResponseHeaders(200, length);
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            return;
        }
        try (InputStream in = Files.newInputStream(f.toPath()); OutputStream out = ex.getResponseBody()) {
            in.skip(from);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    /**
     * A live stream goes on as a camera's does: its sample is sent again and again, a piece every
     * 200 ms, until the player closes it (or after ten minutes).
     */
    private static void serveLive(HttpExchange ex, File f) throws IOException {
        byte[] sample = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", "video/h264");
        ex.sendResponseHeaders(200, 0);
        long end = System.currentTimeMillis() + 600000L;
        try (OutputStream out = ex.getResponseBody()) {
            for (int at = 0; System.currentTimeMillis() < end; at = (at + 4096) % sample.length) {
                out.write(sample, at, Math.min(4096, sample.length - at));
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            // the player went away
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String param(String query, String key) throws IOException {
        if (query == null) {
            return null;
        }
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            if (k.equals(key)) {
                return i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
            }
        }
        return null;
    }
}
