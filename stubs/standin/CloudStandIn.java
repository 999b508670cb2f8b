// Stand-in for the app's cloud service, which cannot be had: the app server (camera.service.example),
// the share service (api.share.example) and the upload store with its CDN hosts (cdn.upload.example,
// cdn.share.example, media.example). A small working replacement that keeps its own state in memory:
// users by phone, SMS codes (random, "sent" by printing them and readable at GET /standin/sms?tel=,
// which stands for the phone's SMS inbox), login tokens, profiles and avatars, real-name and payout
// info, upload tokens and Qiniu form uploads, firmware versions and camera-info reports, the camera
// model list, traffic report types and reports, share types, carousel and share lists, bound devices
// with their status, family members and the messages sent to them, the recording-mode list. While
// the system property standin.cloud.portal is true, every request gets a Wi-Fi login page instead
// (a network whose captive portal answers).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CloudStandIn {

    public static final String APP_HOST = "camera.service.example";
    public static final String SHARE_HOST = "api.share.example";
    public static final String UPLOAD_HOST = "cdn.upload.example";
    private static final String[] CDN_HOSTS = {"cdn.upload.example", "cdn.share.example", "media.example"};

    private static final int PORT = 80;
    /** A device counts as online this long after the cloud last heard of it. */
    private static final long ONLINE_MS = 10 * 60 * 1000L;
    private static final long CODE_VALID_MS = 5 * 60 * 1000L;
    private static final int TRAFFIC_PAGE = 15;
    private static final int SHARE_PAGE = 10;

    private static HttpServer server;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();

    // ---- state ----
    static final class User {
        int id;
        String tel;
        String name;
        int sex;
        String icon = "";
        String realName, cardId, payId, realState;
    }

    static final class SmsCode {
        String code;
        String loginToken;
        long sentAt;
    }

    static final class Device {
        long cid;
        String sn, mac, name, hw, ownerTel;
        long bindTime;
        long lastSeen;
        final List<JSONObject> family = new ArrayList<>();
        final List<JSONObject> messages = new ArrayList<>();
    }

    private static final Map<String, User> usersByTel = new LinkedHashMap<>();
    private static final Map<String, User> usersByToken = new HashMap<>();
    private static final Map<String, User> usersBySign = new HashMap<>();
    private static final Map<String, SmsCode> smsByTel = new HashMap<>();
    private static final Map<String, String> smsSendTokens = new HashMap<>();
    private static final Map<String, Device> devicesBySn = new LinkedHashMap<>();
    private static final Map<String, JSONObject> cameraInfoByMac = new LinkedHashMap<>();
    private static final Map<String, Long> uploadTokens = new HashMap<>();
    private static final Map<String, byte[]> store = new HashMap<>();
    private static final Map<String, String> firmware = new LinkedHashMap<>();
    private static final Map<String, String> trafficTypes = new LinkedHashMap<>();
    private static final Map<String, String> carTypes = new LinkedHashMap<>();
    private static final List<JSONObject> reports = new ArrayList<>();
    private static final Map<Integer, String> shareTypes = new LinkedHashMap<>();
    private static final List<JSONObject> shares = new ArrayList<>();
    private static final List<JSONObject> carousel = new ArrayList<>();
    private static final List<JSONObject> resolutions = new ArrayList<>();
    private static final List<JSONObject> hwModels = new ArrayList<>();
    private static int nextUserId = 10001;
    private static long nextCid = 1000001;

    private CloudStandIn() {
    }

    /** Starts the service once (later calls do nothing) on the cloud stand-in's address, port 80. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        String host = System.getProperty("standin.cloud.host", "127.0.0.1");
        try {
            seed();
            HttpServer s = HttpServer.create(new InetSocketAddress(host, PORT), 50);
            s.createContext("/", CloudStandIn::handle);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "CloudStandIn");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.start();
            server = s;
            System.out.println("CloudStandIn: serving the cloud on " + host + ":" + PORT);
        } catch (BindException e) {
            // Another copy (another class loader of this JVM) already serves this address.
            System.out.println("CloudStandIn: " + host + ":" + PORT + " already served: " + e.getMessage());
            server = null;
        } catch (IOException e) {
            throw new IllegalStateException("CloudStandIn cannot start on " + host + ":" + PORT, e);
        }
    }

    // ---------------------------------------------------------------- seed data

    private static void seed() {
        synchronized (LOCK) {
            if (!firmware.isEmpty()) {
                return;
            }
            String[][] models = {{"MC1", "1.2.0"}, {"MC2", "1.3.1"}, {"MC3", "2.0.4"}, {"MC6", "2.1.0"}};
            for (String[] m : models) {
                firmware.put(m[0], m[1]);
                put("firmware/" + m[0] + "/update.tar", firmwarePackage(m[0], m[1]));
                JSONObject hw = new JSONObject(true);
                hw.put("name", m[0]);
                hw.put("icon", "http://" + UPLOAD_HOST + "/hw/" + m[0] + "/icon.png");
                hw.put("cnhelp", "http://" + UPLOAD_HOST + "/hw/" + m[0] + "/cnhelp.png");
                hw.put("enhelp", "http://" + UPLOAD_HOST + "/hw/" + m[0] + "/enhelp.png");
                hwModels.add(hw);
                put("hw/" + m[0] + "/icon.png", CloudImages.png(96, 96, m[0].hashCode()));
                put("hw/" + m[0] + "/cnhelp.png", CloudImages.png(320, 480, m[0].hashCode() + 1));
                put("hw/" + m[0] + "/enhelp.png", CloudImages.png(320, 480, m[0].hashCode() + 2));
            }
            String[] traf = {"闯红灯", "违法停车", "逆行", "违法变道", "占用应急车道", "不礼让行人"};
            for (int i = 0; i < traf.length; i++) {
                trafficTypes.put(String.valueOf(i + 1), traf[i]);
            }
            carTypes.put("1", "小型车");
            carTypes.put("2", "大型车");
            String[] types = {"美景", "路况", "随手拍", "奇葩事", "自驾游", "违章曝光", "游记"};
            for (int i = 0; i < types.length; i++) {
                shareTypes.put(i + 1, types[i]);
            }
            String[] tops = {"安全驾驶 从我做起", "分享你的旅途", "违章随手拍"};
            for (int i = 0; i < tops.length; i++) {
                JSONObject t = new JSONObject(true);
                t.put("id", i + 1);
                t.put("title", tops[i]);
                t.put("image", "http://" + UPLOAD_HOST + "/top/" + (i + 1) + ".png");
                t.put("url", "http://" + SHARE_HOST + "/app/topic?id=" + (i + 1));
                put("top/" + (i + 1) + ".png", CloudImages.png(640, 280, i * 7919));
                carousel.add(t);
            }
            int[][] modes = {{1, 1920, 1080, 30, 8000}, {2, 1280, 720, 30, 4000}, {3, 1280, 720, 60, 6000}, {4, 640, 480, 30, 1500}};
            for (int[] m : modes) {
                JSONObject r = new JSONObject(true);
                r.put("id", m[0]);
                r.put("width", m[1]);
                r.put("height", m[2]);
                r.put("framerate", m[3]);
                r.put("bitrate", m[4]);
                resolutions.add(r);
            }
        }
    }

    private static byte[] firmwarePackage(String md, String version) {
        // A small tar with one file, version.txt, naming the model and version.
        byte[] content = ("model=" + md + "\nversion=" + version + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] header = new byte[512];
        writeAscii(header, 0, "version.txt");
        writeAscii(header, 100, "0000644");
        writeAscii(header, 108, "0000000");
        writeAscii(header, 116, "0000000");
        writeAscii(header, 124, String.format("%011o", content.length));
        writeAscii(header, 136, String.format("%011o", System.currentTimeMillis() / 1000));
        for (int i = 148; i < 156; i++) {
            header[i] = ' ';
        }
        header[156] = '0';
        writeAscii(header, 257, "ustar");
        int sum = 0;
        for (byte b : header) {
            sum += b & 0xff;
        }
        writeAscii(header, 148, String.format("%06o", sum));
        header[154] = 0;
        header[155] = ' ';
        int padded = (content.length + 511) / 512 * 512;
        byte[] tar = new byte[512 + padded + 1024];
        System.arraycopy(header, 0, tar, 0, 512);
        System.arraycopy(content, 0, tar, 512, content.length);
        return tar;
    }

    private static void writeAscii(byte[] dst, int off, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, dst, off, b.length);
    }

    private static void put(String key, byte[] data) {
        store.put(key, data);
    }

    // ---------------------------------------------------------------- dispatch

    private static void handle(HttpExchange ex) throws IOException {
        try {
            CloudRequest req = new CloudRequest(ex);
            if (Boolean.getBoolean("standin.cloud.portal")) {
                sendHtml(ex, "<html><body>请先登录 Wi-Fi</body></html>");
            } else if (req.path.equals("/standin/sms")) {
                smsInbox(ex, req);
            } else if (isCdn(req.host)) {
                cdn(ex, req);
            } else if (req.host.equals(SHARE_HOST)) {
                share(ex, req);
            } else {
                app(ex, req);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, error("服务器错误"));
        } finally {
            ex.close();
        }
    }

    private static boolean isCdn(String host) {
        for (String h : CDN_HOSTS) {
            if (h.equals(host)) {
                return true;
            }
        }
        return false;
    }

    private static void app(HttpExchange ex, CloudRequest req) throws IOException {
        JSONObject reply;
        synchronized (LOCK) {
            switch (req.path) {
                case "/user/cktel": reply = checkTel(req); break;
                case "/user/gttk": reply = smsSendToken(req); break;
                case "/user/sendcode": reply = sendCode(req); break;
                case "/user/login": reply = login(req); break;
                case "/user/info": reply = userInfo(req); break;
                case "/user/fix": reply = fixUser(req); break;
                case "/user/uphead": reply = uploadHead(req); break;
                case "/user/bank": reply = bank(req); break;
                case "/upload/token": reply = uploadToken(req); break;
                case "/traffic/type": reply = trafficType(); break;
                case "/traffic/list": reply = trafficList(req); break;
                case "/traffic/add": reply = trafficAdd(req); break;
                case "/traffic/show": sendHtml(ex, trafficPage(req)); return;
                case "/web/help": sendHtml(ex, helpPage()); return;
                case "/device/resolution": reply = resolutionList(); break;
                case "/device/hwlist": reply = ok(); reply.put("data", hwModels); break;
                case "/device/hardversion": reply = hardVersion(req); break;
                case "/device/upinfo": reply = upInfo(req); break;
                case "/device/bind": reply = bind(req); break;
                case "/device/list": reply = deviceList(req); break;
                case "/device/status": reply = deviceStatus(req); break;
                case "/device/unbind": reply = unbind(req); break;
                case "/device/addperson": reply = addPerson(req); break;
                case "/device/sendmsg": reply = sendMsg(req); break;
                case "/device/msgs": reply = deviceMessages(req); break;
                default:
                    sendJson(ex, 404, error("没有这个接口: " + req.path));
                    return;
            }
        }
        sendJson(ex, 200, reply);
    }

    private static void share(HttpExchange ex, CloudRequest req) throws IOException {
        JSONObject reply;
        synchronized (LOCK) {
            switch (req.path) {
                case "/app/top": reply = ok(); reply.put("data", carousel); break;
                case "/app/sharetype": reply = shareTypeList(); break;
                case "/app/sharelist": reply = shareList(req); break;
                case "/app/sharesub": reply = shareSubmit(req); break;
                case "/app/share": sendHtml(ex, sharePage(req)); return;
                case "/app/topic": sendHtml(ex, topicPage(req)); return;
                default:
                    sendJson(ex, 404, error("没有这个接口: " + req.path));
                    return;
            }
        }
        sendJson(ex, 200, reply);
    }

    // ---------------------------------------------------------------- account

    private static JSONObject checkTel(CloudRequest req) {
        return usersByTel.containsKey(req.param("ut")) ? ok() : error("该手机号未注册");
    }

    /** The token for sending an SMS: sign must be MD5("A" + yyyyMMdd + t) of the request's t. */
    private static JSONObject smsSendToken(CloudRequest req) {
        String t = req.param("t");
        String sign = req.param("sign");
        if (t == null || sign == null) {
            return error("参数错误");
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
        if (!md5("A" + day + t).equalsIgnoreCase(sign)) {
            return error("签名错误");
        }
        String token = randomHex(16);
        smsSendTokens.put(token, t);
        JSONObject r = ok();
        r.put("token", token);
        return r;
    }

    private static JSONObject sendCode(CloudRequest req) {
        String tel = req.param("tel");
        if (tel == null || !tel.matches("1[3-9]\\d{9}")) {
            return error("手机号码格式不正确");
        }
        SmsCode sms = new SmsCode();
        sms.code = String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000));
        sms.loginToken = randomHex(16);
        sms.sentAt = System.currentTimeMillis();
        smsByTel.put(tel, sms);
        System.out.println("CloudStandIn: SMS to " + tel + ": 验证码 " + sms.code);
        JSONObject r = ok("验证码已发送，请注意查收");
        r.put("token", sms.loginToken);
        return r;
    }

    private static void smsInbox(HttpExchange ex, CloudRequest req) throws IOException {
        String code;
        synchronized (LOCK) {
            SmsCode sms = smsByTel.get(req.param("tel"));
            code = sms == null ? null : sms.code;
        }
        if (code == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "no message".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/plain; charset=UTF-8", code.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The phone, the code and the token the code came with; a new phone is registered. */
    private static JSONObject login(CloudRequest req) {
        String tel = req.param("tel");
        SmsCode sms = smsByTel.get(tel);
        if (sms == null || !sms.loginToken.equals(req.param("token"))) {
            return error("请先获取验证码");
        }
        if (System.currentTimeMillis() - sms.sentAt > CODE_VALID_MS) {
            smsByTel.remove(tel);
            return error("验证码已过期，请重新获取");
        }
        if (!sms.code.equals(req.param("code"))) {
            return error("验证码错误");
        }
        smsByTel.remove(tel);
        User u = usersByTel.get(tel);
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.tel = tel;
            u.name = "用户" + tel.substring(tel.length() - 4);
            usersByTel.put(tel, u);
        }
        String token = randomHex(16);
        usersByToken.put(token, u);
        JSONObject data = userJson(u);
        data.put("token", token);
        if (u.realName != null) {
            JSONObject real = new JSONObject(true);
            real.put("name", u.realName);
            real.put("cardid", u.cardId);
            real.put("payid", u.payId);
            real.put("state", u.realState);
            data.put("realname", real);
        }
        JSONObject r = ok("登录成功");
        r.put("token", token);
        r.put("data", data);
        return r;
    }

    private static JSONObject userJson(User u) {
        JSONObject d = new JSONObject(true);
        d.put("id", String.valueOf(u.id));
        d.put("tel", u.tel);
        d.put("name", u.name);
        d.put("sex", u.sex);
        d.put("icon", u.icon);
        return d;
    }

    private static JSONObject userInfo(CloudRequest req) {
        User u = usersByToken.get(req.param("token"));
        if (u == null) {
            return error("登录已失效，请重新登录");
        }
        JSONObject r = ok();
        r.put("data", userJson(u));
        return r;
    }

    /** Name and sex (1 male, 2 female; anything else keeps the old one), and the avatar file if sent. */
    private static JSONObject fixUser(CloudRequest req) {
        User u = usersByToken.get(req.param("token"));
        if (u == null) {
            return error("登录已失效，请重新登录");
        }
        String name = req.param("name");
        if (name != null && name.trim().isEmpty()) {
            return error("昵称不能为空");
        }
        if (name != null) {
            u.name = name.trim();
        }
        String sex = req.param("sex");
        if ("1".equals(sex) || "2".equals(sex)) {
            u.sex = Integer.parseInt(sex);
        }
        byte[] image = req.files.get("image");
        if (image != null && image.length > 0) {
            u.icon = storeAvatar(u, image);
        }
        return ok("修改成功");
    }

    private static JSONObject uploadHead(CloudRequest req) {
        User u = usersByTel.get(req.param("tel"));
        if (u == null) {
            return error("用户不存在");
        }
        byte[] image = req.files.get("image");
        if (image == null || image.length == 0) {
            return error("没有收到头像图片");
        }
        u.icon = storeAvatar(u, image);
        JSONObject data = new JSONObject(true);
        data.put("icon", u.icon);
        JSONObject r = ok("上传成功");
        r.put("data", data);
        return r;
    }

    private static String storeAvatar(User u, byte[] image) {
        String key = "avatar/" + u.id + "_" + System.currentTimeMillis() + ".jpg";
        put(key, image);
        return "http://" + UPLOAD_HOST + "/" + key;
    }

    private static JSONObject bank(CloudRequest req) {
        User u = usersByToken.get(req.param("token"));
        if (u == null) {
            return error("登录已失效，请重新登录");
        }
        String name = req.param("name");
        String card = req.param("cardid");
        String pay = req.param("payid");
        if (name == null || !name.matches("[\\u4e00-\\u9fa5]{2,}")) {
            return error("请填写真实姓名");
        }
        if (card == null || !card.matches("\\d{15}|\\d{17}[\\dXx]")) {
            return error("身份证号码格式不正确");
        }
        if (pay == null || pay.isEmpty()) {
            return error("请填写收款账号");
        }
        u.realName = name;
        u.cardId = card;
        u.payId = pay;
        u.realState = "0";
        return ok("保存成功");
    }

    // ---------------------------------------------------------------- uploads

    /** A Qiniu upload token (accessKey:sign:policy) for a registered user's phone. */
    private static JSONObject uploadToken(CloudRequest req) {
        if (!usersByTel.containsKey(req.param("tel"))) {
            JSONObject r = new JSONObject(true);
            r.put("ok", 0);
            r.put("msg", "用户不存在，请先登录");
            return r;
        }
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        JSONObject policy = new JSONObject(true);
        policy.put("scope", "carcam");
        policy.put("deadline", deadline);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        String token = "standinAK:" + randomHex(14) + ":" + encoded;
        uploadTokens.put(token, deadline);
        JSONObject r = new JSONObject(true);
        r.put("ok", 1);
        r.put("key", token);
        r.put("msg", "ok");
        return r;
    }

    private static void cdn(HttpExchange ex, CloudRequest req) throws IOException {
        if (req.method.equals("POST") && req.path.equals("/")) {
            qiniuFormUpload(ex, req);
            return;
        }
        String key = req.path.startsWith("/") ? req.path.substring(1) : req.path;
        byte[] data;
        synchronized (LOCK) {
            data = store.get(key);
        }
        if (data == null) {
            JSONObject e = new JSONObject();
            e.put("error", "Document not found");
            sendJson(ex, 404, e);
            return;
        }
        send(ex, 200, contentTypeOf(key), data);
    }

    /** Qiniu's form upload: multipart with token, key and file; the reply is {hash, key}. */
    private static void qiniuFormUpload(HttpExchange ex, CloudRequest req) throws IOException {
        ex.getResponseHeaders().add("X-Reqid", randomHex(8));
        String token = req.param("token");
        byte[] file = req.files.get("file");
        JSONObject reply = new JSONObject(true);
        int status;
        synchronized (LOCK) {
            Long deadline = token == null ? null : uploadTokens.get(token);
            if (deadline == null || deadline < System.currentTimeMillis() / 1000) {
                status = 401;
                reply.put("error", deadline == null ? "bad token" : "expired token");
            } else if (file == null) {
                status = 400;
                reply.put("error", "file is empty");
            } else {
                String key = req.param("key");
                String hash = etag(file);
                if (key == null) {
                    key = hash;
                }
                byte[] old = store.get(key);
                if (old != null && !etag(old).equals(hash)) {
                    status = 614;
                    reply.put("error", "file exists");
                } else {
                    put(key, file);
                    status = 200;
                    reply.put("hash", hash);
                    reply.put("key", key);
                }
            }
        }
        sendJson(ex, status, reply);
    }

    private static String contentTypeOf(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".mp4")) return "video/mp4";
        if (k.endsWith(".tar")) return "application/x-tar";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- devices

    private static JSONObject resolutionList() {
        JSONObject r = new JSONObject(true);
        r.put("ok", "1");
        r.put("recordmodesupportlist", resolutions);
        return r;
    }

    /** The newest firmware of the model, with its package on the upload host. */
    private static JSONObject hardVersion(CloudRequest req) {
        String md = req.param("md");
        String version = md == null ? null : firmware.get(md);
        if (version == null) {
            return error("没有该型号的固件: " + md);
        }
        JSONObject data = new JSONObject(true);
        data.put("version", version);
        data.put("download_url", "http://" + UPLOAD_HOST + "/firmware/" + md + "/update.tar");
        JSONObject r = ok();
        r.put("data", data);
        return r;
    }

    private static JSONObject upInfo(CloudRequest req) {
        String mac = req.param("mac");
        if (mac == null || mac.isEmpty()) {
            return error("缺少mac");
        }
        JSONObject info = new JSONObject(true);
        info.put("tel", req.param("tel"));
        info.put("mac", mac);
        info.put("hv", req.param("hv"));
        info.put("md", req.param("md"));
        info.put("time", System.currentTimeMillis());
        cameraInfoByMac.put(mac, info);
        for (Device d : devicesBySn.values()) {
            if (mac.equalsIgnoreCase(d.mac)) {
                d.lastSeen = System.currentTimeMillis();
            }
        }
        return ok();
    }

    private static JSONObject resultOk(int ok, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("ok", ok);
        r.put("msg", msg);
        return r;
    }

    private static JSONObject bind(CloudRequest req) {
        User u = usersByToken.get(req.param("token"));
        if (u == null) {
            return resultOk(0, "登录已失效，请重新登录");
        }
        String sn = req.param("sn");
        if (sn == null || sn.isEmpty()) {
            return resultOk(0, "设备序列号为空");
        }
        Device d = devicesBySn.get(sn);
        if (d != null && !d.ownerTel.equals(u.tel)) {
            return resultOk(0, "该设备已被其他用户绑定");
        }
        if (d == null) {
            d = new Device();
            d.cid = nextCid++;
            d.sn = sn;
            d.ownerTel = u.tel;
            d.bindTime = System.currentTimeMillis();
            devicesBySn.put(sn, d);
        }
        d.mac = req.param("mac");
        d.name = req.param("name");
        d.hw = req.param("hw");
        d.lastSeen = System.currentTimeMillis();
        return resultOk(1, "绑定成功");
    }

    /** The user's cameras (own and as family member), the cloud sign, and the family of each. */
    private static JSONObject deviceList(CloudRequest req) {
        String token = req.param("token");
        User u = usersByToken.get(token);
        if (u == null) {
            JSONObject r = new JSONObject(true);
            r.put("msg", "登录已失效，请重新登录");
            return r;
        }
        JSONArray cameras = new JSONArray();
        JSONArray family = new JSONArray();
        for (Device d : devicesBySn.values()) {
            boolean own = d.ownerTel.equals(u.tel);
            boolean member = false;
            for (JSONObject p : d.family) {
                member |= u.tel.equals(p.getString("tel"));
            }
            if (!own && !member) {
                continue;
            }
            JSONObject c = new JSONObject(true);
            c.put("hwcid", String.valueOf(d.cid));
            c.put("hwname", d.name);
            c.put("hwsn", d.sn);
            c.put("hwtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(d.bindTime)));
            c.put("owner", d.ownerTel);
            c.put("token", token);
            c.put("is_online", online(d));
            c.put("type", own ? 0 : 1);
            cameras.add(c);
            for (JSONObject p : d.family) {
                JSONObject f = new JSONObject(true);
                f.put("hwsn", d.sn);
                f.put("name", p.getString("name"));
                f.put("icon", p.getString("icon"));
                f.put("type", p.getIntValue("type"));
                family.add(f);
            }
        }
        String sign = randomHex(16);
        usersBySign.put(sign, u);
        JSONObject data = new JSONObject(true);
        long now = System.currentTimeMillis() / 1000;
        data.put("start", now);
        data.put("expire", now + 3600);
        data.put("sign", sign);
        data.put("cid", String.valueOf(u.id));
        data.put("token", token);
        JSONObject r = new JSONObject(true);
        r.put("ok", "1");
        r.put("msg", "ok");
        r.put("camera", cameras);
        r.put("data", data);
        r.put("family", family);
        return r;
    }

    private static boolean online(Device d) {
        return System.currentTimeMillis() - d.lastSeen < ONLINE_MS;
    }

    /** The state of the cameras asked for (1 online, 0 offline), for a sign of the device list. */
    private static JSONObject deviceStatus(CloudRequest req) {
        User u = usersBySign.get(req.param("sign"));
        if (u == null) {
            return error("签名无效");
        }
        JSONObject cids = JSON.parseObject(req.param("cids"));
        JSONArray asked = cids == null ? null : cids.getJSONArray("cids");
        JSONArray devices = new JSONArray();
        if (asked != null) {
            for (int i = 0; i < asked.size(); i++) {
                long cid = asked.getLongValue(i);
                for (Device d : devicesBySn.values()) {
                    if (d.cid == cid) {
                        JSONObject m = new JSONObject(true);
                        m.put("cid", String.valueOf(d.cid));
                        m.put("state", online(d) ? 1 : 0);
                        m.put("cname", d.name);
                        devices.add(m);
                    }
                }
            }
        }
        JSONObject r = ok();
        r.put("devices", devices);
        return r;
    }

    private static JSONObject unbind(CloudRequest req) {
        User u = usersByToken.get(req.param("token"));
        if (u == null) {
            return resultOk(0, "登录已失效，请重新登录");
        }
        Device d = devicesBySn.get(req.param("sn"));
        if (d == null) {
            return resultOk(0, "设备未绑定");
        }
        if (d.ownerTel.equals(u.tel)) {
            devicesBySn.remove(d.sn);
            return resultOk(1, "解绑成功");
        }
        for (int i = 0; i < d.family.size(); i++) {
            if (u.tel.equals(d.family.get(i).getString("tel"))) {
                d.family.remove(i);
                return resultOk(1, "解绑成功");
            }
        }
        return resultOk(0, "没有权限");
    }

    /** A family member from a scanned code "a,b": a the member's phone or user id, b a name. */
    private static JSONObject addPerson(CloudRequest req) {
        User u = usersByToken.get(req.param("token"));
        if (u == null) {
            return resultOk(0, "登录已失效，请重新登录");
        }
        Device d = devicesBySn.get(req.param("sn"));
        if (d == null || !d.ownerTel.equals(u.tel)) {
            return resultOk(0, "只有设备主人可以添加亲友");
        }
        String a = req.param("a");
        String b = req.param("b");
        User member = usersByTel.get(a);
        if (member == null) {
            for (User x : usersByTel.values()) {
                if (String.valueOf(x.id).equals(a)) {
                    member = x;
                }
            }
        }
        if (member == null) {
            return resultOk(0, "该用户不存在");
        }
        for (JSONObject p : d.family) {
            if (member.tel.equals(p.getString("tel"))) {
                return resultOk(0, "已经是亲友了");
            }
        }
        JSONObject p = new JSONObject(true);
        p.put("tel", member.tel);
        p.put("name", b == null || b.isEmpty() ? member.name : b);
        p.put("icon", member.icon);
        p.put("type", 0); // the app's Person.type: 0 a member, 1 its own add tile
        d.family.add(p);
        return resultOk(1, "添加成功");
    }

    /** A message for a camera: {"msg": Base64 command, "access_tokens": [cid]}, kept for that camera. */
    private static JSONObject sendMsg(CloudRequest req) {
        User u = usersByToken.get(req.param("token"));
        if (u == null) {
            return error("登录已失效，请重新登录");
        }
        JSONObject body;
        try {
            body = JSON.parseObject(req.bodyText());
        } catch (RuntimeException e) {
            return error("消息格式错误");
        }
        if (body == null || body.getString("msg") == null) {
            return error("消息格式错误");
        }
        String id = req.param("id");
        Device target = null;
        for (Device d : devicesBySn.values()) {
            if (String.valueOf(d.cid).equals(id) || d.sn.equals(id)) {
                target = d;
            }
        }
        if (target == null) {
            return error("设备不存在");
        }
        JSONObject m = new JSONObject(true);
        m.put("from", u.tel);
        m.put("msg", body.getString("msg"));
        m.put("time", System.currentTimeMillis());
        target.messages.add(m);
        return ok("发送成功");
    }

    /** The messages kept for a camera (by cid or sn), oldest first. */
    private static JSONObject deviceMessages(CloudRequest req) {
        String id = req.param("id");
        for (Device d : devicesBySn.values()) {
            if (String.valueOf(d.cid).equals(id) || d.sn.equals(id)) {
                JSONObject r = ok();
                r.put("data", d.messages);
                return r;
            }
        }
        return error("设备不存在");
    }

    // ---------------------------------------------------------------- traffic reports

    private static JSONObject trafficType() {
        JSONObject data = new JSONObject(true);
        data.put("traf", trafficTypes);
        data.put("car", carTypes);
        JSONObject r = ok();
        r.put("data", data);
        return r;
    }

    private static JSONObject trafficAdd(CloudRequest req) {
        User u = usersByToken.get(req.param("token"));
        if (u == null) {
            return error("登录已失效，请重新登录");
        }
        String type = req.param("type");
        if (type == null || !trafficTypes.containsKey(type)) {
            return error("请选择违章类型");
        }
        String video = req.param("video");
        if (video == null || video.isEmpty()) {
            return error("缺少违章视频");
        }
        JSONObject t = new JSONObject(true);
        int id = reports.size() + 1;
        t.put("id", id);
        t.put("tel", u.tel);
        t.put("ctime", req.param("ctime"));
        t.put("addtime", String.valueOf(System.currentTimeMillis()));
        t.put("ctype", type);
        t.put("cartype", req.param("ctype"));
        t.put("cadd", req.param("cadd"));
        t.put("gps", req.param("gps"));
        t.put("cnum", req.param("cnum"));
        t.put("state", "0");
        t.put("cimg", req.param("cimg"));
        t.put("video", video);
        t.put("xinqing", req.param("xinqing"));
        t.put("usericon", u.icon);
        t.put("username", u.name);
        t.put("shareurl", "http://" + APP_HOST + "/traffic/show?id=" + id);
        reports.add(t);
        return ok("上报成功，请等待审核");
    }

    /** The user's reports, newest first, 15 a page from page 1. */
    private static JSONObject trafficList(CloudRequest req) {
        User u = usersByToken.get(req.param("token"));
        if (u == null) {
            JSONObject r = error("登录已失效，请重新登录");
            r.put("data", new JSONArray());
            return r;
        }
        int page = parseInt(req.param("page"), 1);
        List<JSONObject> mine = new ArrayList<>();
        for (int i = reports.size() - 1; i >= 0; i--) {
            if (u.tel.equals(reports.get(i).getString("tel"))) {
                mine.add(reports.get(i));
            }
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * TRAFFIC_PAGE; i >= 0 && i < mine.size() && i < page * TRAFFIC_PAGE; i++) {
            data.add(mine.get(i));
        }
        JSONObject r = ok(data.isEmpty() ? "没有更多数据了" : "ok");
        r.put("data", data);
        return r;
    }

    private static String trafficPage(CloudRequest req) {
        int id = parseInt(req.param("id"), 0);
        if (id < 1 || id > reports.size()) {
            return html("违章上报", "<p>没有这条上报</p>");
        }
        JSONObject t = reports.get(id - 1);
        StringBuilder b = new StringBuilder();
        b.append("<p>").append(esc(t.getString("cnum"))).append(" ")
                .append(esc(trafficTypes.get(t.getString("ctype")))).append("</p>");
        b.append("<p>").append(esc(t.getString("cadd"))).append("</p>");
        b.append("<video src=\"").append(esc(t.getString("video"))).append("\" controls></video>");
        String imgs = t.getString("cimg");
        if (imgs != null) {
            for (String img : imgs.split(",")) {
                b.append("<img src=\"").append(esc(img)).append("\">");
            }
        }
        return html("违章上报", b.toString());
    }

    // ---------------------------------------------------------------- sharing

    private static JSONObject shareTypeList() {
        JSONArray data = new JSONArray();
        for (Map.Entry<Integer, String> e : shareTypes.entrySet()) {
            JSONObject t = new JSONObject(true);
            t.put("id", e.getKey());
            t.put("name", e.getValue());
            data.add(t);
        }
        JSONObject r = ok();
        r.put("data", data);
        return r;
    }

    /** The shares of a category (cid), newest first, 10 a page from page 1. */
    private static JSONObject shareList(CloudRequest req) {
        int page = parseInt(req.param("page"), 1);
        int cid = parseInt(req.param("cid"), 0);
        List<JSONObject> of = new ArrayList<>();
        for (int i = shares.size() - 1; i >= 0; i--) {
            if (shares.get(i).getIntValue("classid") == cid) {
                of.add(shares.get(i));
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * SHARE_PAGE; i >= 0 && i < of.size() && i < page * SHARE_PAGE; i++) {
            list.add(of.get(i));
        }
        JSONObject data = new JSONObject(true);
        data.put("page", page);
        data.put("list", list);
        JSONObject r = ok();
        r.put("data", data);
        return r;
    }

    private static JSONObject shareSubmit(CloudRequest req) {
        String uid = req.param("uid");
        User u = null;
        for (User x : usersByTel.values()) {
            if (String.valueOf(x.id).equals(uid)) {
                u = x;
            }
        }
        if (u == null) {
            return error("请先登录");
        }
        String url = req.param("url");
        if (url == null || url.isEmpty()) {
            return error("缺少分享内容");
        }
        int cid = parseInt(req.param("cid"), 0);
        if (!shareTypes.containsKey(cid)) {
            return error("分享类别不存在");
        }
        int id = shares.size() + 1;
        JSONObject s = new JSONObject(true);
        s.put("id", id);
        s.put("classid", cid);
        s.put("uid", uid);
        s.put("username", u.name);
        s.put("usericon", u.icon);
        s.put("desc", nz(req.param("desc")));
        String type = req.param("type");
        s.put("type", type == null || type.isEmpty() ? "gps" : type);
        s.put("url", url);
        s.put("image", nz(req.param("image")));
        s.put("address", nz(req.param("address")));
        s.put("gps", nz(req.param("gps")));
        s.put("from", nz(req.param("from")));
        s.put("addtime", String.valueOf(System.currentTimeMillis() / 1000));
        String shareurl = "http://" + SHARE_HOST + "/app/share?id=" + id;
        s.put("shareurl", shareurl);
        shares.add(s);
        JSONObject data = new JSONObject(true);
        data.put("shareurl", shareurl);
        JSONObject r = ok("提交成功，请等待审核");
        r.put("data", data);
        return r;
    }

    private static String sharePage(CloudRequest req) {
        int id = parseInt(req.param("id"), 0);
        if (id < 1 || id > shares.size()) {
            return html("分享", "<p>没有这条分享</p>");
        }
        JSONObject s = shares.get(id - 1);
        String media = "video".equals(s.getString("type"))
                ? "<video src=\"" + esc(s.getString("url")) + "\" poster=\"" + esc(s.getString("image")) + "\" controls></video>"
                : "<img src=\"" + esc(s.getString("image")) + "\">";
        return html(shareTypes.get(s.getIntValue("classid")),
                "<p>" + esc(s.getString("username")) + "</p><p>" + esc(s.getString("desc")) + "</p>" + media
                        + "<p>" + esc(s.getString("address")) + "</p>");
    }

    /** The user help page: how the phone joins the camera, and the model list with their help pictures. */
    private static String helpPage() {
        StringBuilder b = new StringBuilder();
        b.append("<ol><li>打开记录仪的Wi-Fi</li><li>手机连接名为记录仪型号的Wi-Fi</li>")
                .append("<li>回到应用，首页即显示实时画面</li></ol>");
        for (JSONObject hw : hwModels) {
            b.append("<h2>").append(esc(hw.getString("name"))).append("</h2><img src=\"")
                    .append(esc(hw.getString("cnhelp"))).append("\">");
        }
        return html("使用帮助", b.toString());
    }

    private static String topicPage(CloudRequest req) {
        int id = parseInt(req.param("id"), 0);
        for (JSONObject t : carousel) {
            if (t.getIntValue("id") == id) {
                return html(t.getString("title"), "<img src=\"" + esc(t.getString("image")) + "\">");
            }
        }
        return html("专题", "<p>没有这个专题</p>");
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok() {
        JSONObject r = new JSONObject(true);
        r.put("ok", "1");
        return r;
    }

    private static JSONObject ok(String msg) {
        JSONObject r = ok();
        r.put("msg", msg);
        return r;
    }

    private static JSONObject error(String msg) {
        JSONObject r = new JSONObject(true);
        r.put("ok", "0");
        r.put("msg", msg);
        return r;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String etag(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
            byte[] tagged = new byte[d.length + 1];
            tagged[0] = 0x16;
            System.arraycopy(d, 0, tagged, 1, d.length);
            return Base64.getUrlEncoder().encodeToString(tagged);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
