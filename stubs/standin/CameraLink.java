// Part of the camera stand-in (see CameraStandIn): one phone's TCP connection to the camera.
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The camera's side of its TCP protocol. A frame is a 12-byte head (short 0xFFF0, short 0x0100,
 * int command, int payload length; big-endian) and the payload. Values are ints; file names and
 * Wi-Fi settings are UTF-8 text / JSON; SD sizes are longs. Each setting command is answered on
 * command + 1 with an int: 1 done, 0 refused (a value the camera does not take), 2 not supported
 * (its [funcset] has no such key).
 */
final class CameraLink implements Runnable {
    static final int HEADER = 0xFFF0;
    static final int VERSION = 0x0100;

    static final int HEART_BEAT = 0x11111111;
    static final int DISCONNECT_BY_CLIENT = 0x11111112;
    static final int DISCONNECT_BY_SERVER = 0x11111113;
    static final int SYNC_ROMVERSION_MAC = 0x01;
    static final int SYNC_MODEL_INFO = 0x02;
    static final int SYNC_IMEI_INFO = 0x03;
    static final int ACCESS_AUTH = 0x1001;
    static final int ACCESS_AUTH_PLAY = 0x1002;
    static final int ACCESS_AUTH_DIGIT = 0x1003;
    static final int ACCESS_AUTH_RESULT = 0x1004;
    static final int ACCESS_AUTH_SUCCESS = 0x1005;
    static final int BIND_AUTH_DIGIT = 0x1013;
    static final int BIND_AUTH_RESULT = 0x1014;
    static final int BIND_AUTH_PLAY = 0x1015;
    static final int COMMON_VIDEO_JSON_UPDATE = 0x3001;
    static final int ALARM_JPG_JSON_UPDATE = 0x3002;
    static final int ALARM_VIDEO_JSON_UPDATE = 0x3003;
    static final int FILE_DELETE_NOTIFY = 0x3005;
    static final int UVC_VIDEO_JSON_UPDATE = 0x3006;
    static final int SNAPSHOT = 0x4003;
    static final int DELETE_FILE = 0x8001;          // + 2 * type
    static final int GET_SD_INFO = 0x8007;
    static final int GET_FILE_INFO = 0x8009;
    static final int FORMAT_SD_CARD = 0x800F;
    static final int DELETE_ALL = 0x8011;           // + 2 * type
    static final int HW_ENABLE = 0x9000;
    static final int HW_NOTIFY_TRAIN_STATUS = 0x9002;
    static final int HW_GET_NOTIFY_INFO = 0x9004;
    static final int HW_START_TRAIN = 0x9005;
    static final int HW_RESTART_TRAIN = 0x9007;
    static final int HW_CONTINUE_TRAIN = 0x9009;
    static final int HW_CANCEL_TRAIN = 0x900B;
    static final int HW_TRAIN_DONE = 0x900D;
    static final int HW_TO_WAKEUP_MODE = 0x900F;
    static final int HW_TO_TRAIN_MODE = 0x9015;
    static final int WIFI_STA_CFG = 0xA000;
    static final int WIFI_STA_DELETE = 0xA002;
    static final int WIFI_SWITCH_STA = 0xA004;
    static final int GET_UVC_STATE = 0xB000;

    /** Setting command → its [funcset] key. */
    static final Map<Integer, String> SETTINGS = new HashMap<>();

    static {
        SETTINGS.put(0x7001, "connect_auth");
        SETTINGS.put(0x7003, "play_volume");
        SETTINGS.put(0x7005, "snapshot_associate_video");
        SETTINGS.put(0x7007, "audiorecord");
        SETTINGS.put(0x7009, "gensor_level");
        SETTINGS.put(0x700B, "irsensor_reset");
        SETTINGS.put(0x700D, "wdr");
        SETTINGS.put(0x700F, "res_mode");
        SETTINGS.put(0x7011, "parking_monitor");
        SETTINGS.put(0x7013, "parking_monitor_time");
        SETTINGS.put(0x7015, "gesture_capture");
        SETTINGS.put(0x7017, "gesture_trigger_level");
        SETTINGS.put(0x7020, "recordmode");
        SETTINGS.put(0x7101, "voice_powerup");
        SETTINGS.put(0x7103, "voice_powerdown");
        SETTINGS.put(0x7105, "voice_gps");
        SETTINGS.put(0x7107, "voice_g_snapshot");
        SETTINGS.put(0x7109, "voice_a_snapshot");
        SETTINGS.put(0x710B, "voice_m_snapshot");
        SETTINGS.put(0x710D, "language");
        SETTINGS.put(0x710F, "xunfeivoicewakeup");
        SETTINGS.put(0x7111, "voice_parking");
        SETTINGS.put(0x7113, "voice_voicewakeup_snapshot");
        SETTINGS.put(HW_ENABLE, "hwvoicewakeup");
    }

    private final Socket socket;
    private final CameraCard card;
    private final DataOutputStream out;
    private boolean authed;

    CameraLink(Socket socket, CameraCard card) throws IOException {
        this.socket = socket;
        this.card = card;
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    @Override
    public void run() {
        try {
            sendSysInfo();
            if ("1".equals(card.setting("connect_auth"))) {
                send(ACCESS_AUTH, new byte[0]);
            }
            // The alarm pictures still on the card are handed over as when they were taken.
            for (String name : card.names(CameraCard.JPG)) {
                send(ALARM_JPG_JSON_UPDATE, json("jpgfolder", CameraCard.JPG, "filename", name));
            }
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int header = in.readUnsignedShort();
                int version = in.readUnsignedShort();
                int cmd = in.readInt();
                int len = in.readInt();
                if (header != HEADER || version != VERSION || len < 0 || len > 1 << 20) {
                    CameraStandIn.log("bad frame head, closing");
                    break;
                }
                byte[] payload = new byte[len];
                in.readFully(payload);
                if (cmd == DISCONNECT_BY_CLIENT) {
                    break;
                }
                handle(cmd, payload);
            }
        } catch (EOFException e) {
            // the phone closed the link
        } catch (IOException e) {
            CameraStandIn.log("link: " + e);
        } finally {
            CameraStandIn.links.remove(this);
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void sendSysInfo() throws IOException {
        send(SYNC_ROMVERSION_MAC, json("romversion", card.info("romversion"), "mac", card.info("mac")));
        send(SYNC_MODEL_INFO, json("model", card.info("model")));
        send(SYNC_IMEI_INFO, json("imei", card.info("imei")));
        send(HW_GET_NOTIFY_INFO, voiceInfo());
    }

    private void handle(int cmd, byte[] payload) throws IOException {
        if (cmd == HEART_BEAT) {
            send(HEART_BEAT, new byte[0]);
            return;
        }
        String key = SETTINGS.get(cmd);
        if (key != null) {
            int reply = setting(cmd, key, payload);
            send(cmd + 1, intBytes(reply));
            if (cmd == HW_ENABLE && reply == 1) {
                send(HW_GET_NOTIFY_INFO, voiceInfo());
            }
            if (cmd == 0x7001 && reply == 1 && "1".equals(card.setting("connect_auth")) && !authed) {
                send(ACCESS_AUTH, new byte[0]);
            }
            return;
        }
        switch (cmd) {
            case ACCESS_AUTH_PLAY:
                CameraStandIn.speak("auth", CameraStandIn.newCode());
                break;
            case ACCESS_AUTH_DIGIT: {
                boolean right = CameraStandIn.checkCode("auth", intOf(payload));
                send(ACCESS_AUTH_RESULT, intBytes(right ? 0 : 1));
                if (right) {
                    authed = true;
                    send(ACCESS_AUTH_SUCCESS, new byte[0]);
                }
                break;
            }
            case BIND_AUTH_PLAY:
                CameraStandIn.speak("bind", CameraStandIn.newCode());
                break;
            case BIND_AUTH_DIGIT:
                send(BIND_AUTH_RESULT, intBytes(CameraStandIn.checkCode("bind", intOf(payload)) ? 0 : 1));
                break;
            case SNAPSHOT: {
                String name = card.snapshot();
                CameraStandIn.broadcast(ALARM_JPG_JSON_UPDATE,
                        json("jpgfolder", CameraCard.JPG, "filename", name));
                break;
            }
            case GET_SD_INFO: {
                long used = card.used();
                send(GET_SD_INFO + 1, longBytes(CameraCard.CAPACITY, Math.max(0, CameraCard.CAPACITY - used)));
                break;
            }
            case GET_FILE_INFO:
                send(GET_FILE_INFO + 1, longBytes(
                        card.size(CameraCard.MP4),
                        card.size(CameraCard.ALARM),
                        card.size(CameraCard.JPG)));
                break;
            case FORMAT_SD_CARD:
                card.format();
                send(FORMAT_SD_CARD + 1, intBytes(1));
                listsChanged();
                break;
            case DELETE_FILE:
            case DELETE_FILE + 2:
            case DELETE_FILE + 4: {
                int type = (cmd - DELETE_FILE) / 2;
                String name = new String(payload, StandardCharsets.UTF_8).trim();
                boolean done = card.delete(CameraCard.folderOfType(type), name);
                send(cmd + 1, intBytes(done ? 1 : 0));
                if (done) {
                    CameraStandIn.broadcast(FILE_DELETE_NOTIFY,
                            json("type", String.valueOf(type), "filename", name));
                }
                break;
            }
            case DELETE_ALL:
            case DELETE_ALL + 2:
            case DELETE_ALL + 4: {
                int type = (cmd - DELETE_ALL) / 2;
                card.deleteAll(CameraCard.folderOfType(type));
                send(cmd + 1, intBytes(1));
                listsChanged();
                break;
            }
            case GET_UVC_STATE:
                send(GET_UVC_STATE + 1, intBytes("1".equals(card.info("uvc")) ? 1 : 0));
                break;
            case WIFI_STA_CFG: {
                String text = new String(payload, StandardCharsets.UTF_8);
                String ssid = jsonValue(text, "ssid");
                String pwd = jsonValue(text, "password");
                boolean ok = ssid != null && !ssid.isEmpty() && ssid.length() <= 32
                        && (pwd == null || pwd.isEmpty() || (pwd.length() >= 8 && pwd.length() <= 63));
                if (ok) {
                    card.set("sta_ssid", ssid);
                    card.set("sta_password", pwd == null ? "" : pwd);
                }
                send(WIFI_STA_CFG + 1, intBytes(ok ? 1 : 0));
                break;
            }
            case WIFI_STA_DELETE: {
                boolean had = card.hasSetting("sta_ssid") && !card.setting("sta_ssid").isEmpty();
                card.set("sta_ssid", "");
                card.set("sta_password", "");
                send(WIFI_STA_DELETE + 1, intBytes(had ? 1 : 0));
                break;
            }
            case WIFI_SWITCH_STA: {
                boolean ok = card.hasSetting("sta_ssid") && !card.setting("sta_ssid").isEmpty();
                if (ok) {
                    card.set("wifi_mode", "sta");
                }
                send(WIFI_SWITCH_STA + 1, intBytes(ok ? 1 : 0));
                break;
            }
            case HW_TO_TRAIN_MODE:
            case HW_TO_WAKEUP_MODE:
            case HW_START_TRAIN:
            case HW_CONTINUE_TRAIN:
            case HW_RESTART_TRAIN:
            case HW_CANCEL_TRAIN:
            case HW_TRAIN_DONE:
                voice(cmd, payload);
                break;
            case HW_GET_NOTIFY_INFO:
                send(HW_GET_NOTIFY_INFO, voiceInfo());
                break;
            default:
                CameraStandIn.log("unknown command 0x" + Integer.toHexString(cmd));
        }
    }

    /** A setting: stored when the camera takes the value; 1, 0 or 2 as the class says. */
    private int setting(int cmd, String key, byte[] payload) {
        if (!card.hasSetting(key)) {
            return 2;
        }
        // In this stub the IR sensor reset only answers 1 and nothing is reset, so it does less
        // than the camera, which acts on its sensor.
        if (cmd == 0x700B) {
            // IR sensor reset: an action, no value
            return 1;
        }
        if (payload.length != 4) {
            return 0;
        }
        int v = intOf(payload);
        boolean ok;
        switch (key) {
            case "gensor_level":
                ok = v == 6 || v == 7 || v == 8 || v == 12 || v == 14 || v == 254;
                break;
            case "gesture_trigger_level":
                ok = v >= 0 && v <= 2;
                break;
            case "recordmode":
            case "res_mode":
                ok = v >= 0 && v <= 20;
                break;
            case "play_volume":
                ok = v >= 0 && v <= 10;
                break;
            case "parking_monitor_time":
                ok = v > 0 && v <= 3600;
                break;
            default:
                ok = v == 0 || v == 1;
        }
        if (ok && "xunfeivoicewakeup".equals(key) && v == 1 && !"1".equals(card.setting("audiorecord"))) {
            // voice wake-up listens through the microphone: not while sound recording is off
            ok = false;
        }
        if (ok) {
            card.set(key, String.valueOf(v));
        }
        return ok ? 1 : 0;
    }

    /** Voice wake-up training (statuses on HW_NOTIFY_TRAIN_STATUS: index -1 for a mode switch). */
    private void voice(int cmd, byte[] payload) throws IOException {
        CameraStandIn.Voice v = CameraStandIn.voice;
        synchronized (v) {
            switch (cmd) {
                case HW_TO_TRAIN_MODE:
                    v.trainMode = true;
                    send(cmd + 1, intBytes(1));
                    send(HW_NOTIFY_TRAIN_STATUS, intBytes(-1, 8));
                    break;
                case HW_TO_WAKEUP_MODE:
                    v.trainMode = false;
                    v.session = null;
                    send(cmd + 1, intBytes(1));
                    send(HW_NOTIFY_TRAIN_STATUS, intBytes(-1, 10));
                    send(HW_GET_NOTIFY_INFO, voiceInfo());
                    break;
                case HW_START_TRAIN:
                case HW_RESTART_TRAIN: {
                    String text = new String(payload, StandardCharsets.UTF_8);
                    String word = jsonValue(text, "word");
                    int index = parseInt(jsonValue(text, "index"), 0);
                    int times = parseInt(jsonValue(text, "times"), 4);
                    send(cmd + 1, intBytes(v.trainMode ? 1 : 0));
                    if (!v.trainMode || word == null || word.isEmpty() || times < 1) {
                        send(HW_NOTIFY_TRAIN_STATUS, intBytes(index, 2));
                        break;
                    }
                    v.session = word;
                    v.index = index;
                    v.times = times;
                    v.recorded = 0;
                    record(v);
                    break;
                }
                case HW_CONTINUE_TRAIN:
                    send(cmd + 1, intBytes(v.session != null ? 1 : 0));
                    if (v.session == null) {
                        send(HW_NOTIFY_TRAIN_STATUS, intBytes(0, 0));
                    } else {
                        record(v);
                    }
                    break;
                case HW_CANCEL_TRAIN:
                    v.session = null;
                    send(cmd + 1, intBytes(1));
                    break;
                case HW_TRAIN_DONE:
                    send(cmd + 1, intBytes(v.session == null ? 1 : 0));
                    break;
                default:
                    break;
            }
        }
    }

    /** One recording heard: status 1, or 6 when the word has all its recordings. */
    private void record(CameraStandIn.Voice v) throws IOException {
        // In this stub each start or continue request counts as one recording heard, with no sound
        // captured or checked, so training always succeeds once enough requests arrive; a real
        // camera's training listens to the spoken word through its microphone.
        v.recorded++;
        CameraStandIn.log("heard recording " + v.recorded + "/" + v.times + " of \"" + v.session + "\"");
        if (v.recorded >= v.times) {
            v.words.put(v.index, v.session);
            v.session = null;
            send(HW_NOTIFY_TRAIN_STATUS, intBytes(v.index, 6));
        } else {
            send(HW_NOTIFY_TRAIN_STATUS, intBytes(v.index, 1));
        }
    }

    private byte[] voiceInfo() {
        StringBuilder sb = new StringBuilder("{\"hwvoicewakeup\":\"")
                .append(card.setting("hwvoicewakeup")).append("\",\"voices\":[");
        CameraStandIn.Voice v = CameraStandIn.voice;
        synchronized (v) {
            boolean first = true;
            for (Map.Entry<Integer, String> e : v.words.entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                sb.append("{\"index\":").append(e.getKey()).append(",\"name\":\"").append(e.getValue()).append("\"}");
            }
        }
        return sb.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The lists the app shows changed: the new loop, alarm and rear lists. */
    private void listsChanged() {
        CameraStandIn.broadcast(COMMON_VIDEO_JSON_UPDATE, card.commonVideoList().getBytes(StandardCharsets.UTF_8));
        CameraStandIn.broadcast(ALARM_VIDEO_JSON_UPDATE, card.alarmVideoList().getBytes(StandardCharsets.UTF_8));
        CameraStandIn.broadcast(UVC_VIDEO_JSON_UPDATE, card.backVideoList().getBytes(StandardCharsets.UTF_8));
    }

    synchronized void send(int cmd, byte[] payload) throws IOException {
        out.writeShort(HEADER);
        out.writeShort(VERSION);
        out.writeInt(cmd);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    /* ------------------------------ payloads ------------------------------ */

    static byte[] intBytes(int... values) {
        ByteBuffer b = ByteBuffer.allocate(4 * values.length);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    static byte[] longBytes(long... values) {
        ByteBuffer b = ByteBuffer.allocate(8 * values.length);
        for (long v : values) {
            b.putLong(v);
        }
        return b.array();
    }

    static int intOf(byte[] payload) {
        return payload.length >= 4 ? ByteBuffer.wrap(payload).getInt() : -1;
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    /** {"k1":"v1",...} of the given pairs. */
    static byte[] json(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('"').append(kv[i]).append("\":\"").append(escape(kv[i + 1])).append('"');
        }
        return sb.append('}').toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** The value of a top-level key of a flat JSON object (string or number), or null. */
    static String jsonValue(String json, String key) {
        String k = "\"" + key + "\"";
        int i = json.indexOf(k);
        if (i < 0) {
            return null;
        }
        i = json.indexOf(':', i + k.length());
        if (i < 0) {
            return null;
        }
        i++;
        while (i < json.length() && Character.isWhitespace(json.charAt(i))) {
            i++;
        }
        if (i < json.length() && json.charAt(i) == '"') {
            StringBuilder sb = new StringBuilder();
            for (int j = i + 1; j < json.length(); j++) {
                char c = json.charAt(j);
                if (c == '\\' && j + 1 < json.length()) {
                    sb.append(json.charAt(++j));
                } else if (c == '"') {
                    return sb.toString();
                } else {
                    sb.append(c);
                }
            }
            return null;
        }
        int j = i;
        while (j < json.length() && ",}] \r\n\t".indexOf(json.charAt(j)) < 0) {
            j++;
        }
        return json.substring(i, j);
    }
}
