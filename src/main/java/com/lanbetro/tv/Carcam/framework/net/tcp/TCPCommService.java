/*
 * Keeps one TCP link to the camera and turns its traffic into EventBus events and app calls into
 * frames. onStartCommand calls connect, which starts a reader thread; that thread opens the socket
 * and then loops in read. Each frame that read decodes goes to dispatch, which posts it as an
 * event. Outgoing frames come from the public Send methods, onEvent, the heartbeat and dispatch
 * itself, and all pass through send to the single writer thread. socket, out and connecting are
 * shared by the reader, the writer, the heartbeat and callers, all under lock. closeLink is the
 * single place where a link ends, whichever of those threads finds it broken.
 */
package com.lanbetro.tv.Carcam.framework.net.tcp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * 与记录仪的TCP长连接：started (startService, which opens the link to VLCApplication's ip and
 * port) and bound (TCPService). A frame is the 12-byte head of TCPCommandConstant (short
 * PROTOCOL_HEADER, short PROTOCOL_VERSION, int command, int payload length; big-endian) and its
 * payload: an int for a value or a reply, longs for sizes, UTF-8 text for a file name, JSON for
 * the camera's info and list updates. Sends are queued to a writer thread and never block the
 * caller; they return false while the link is down. Each frame from the camera is posted as a
 * BusEvent.
 */
public class TCPCommService extends Service {
    private static final String TAG = "TCPCommService";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * This value is in milliseconds and bounds only the connect attempt.
     */
    private static final int CONNECT_TIMEOUT = 3000;
    /**
     * This is a read timeout in milliseconds. If no byte arrives from the camera for 15 s, read
     * throws a SocketTimeoutException and the link is closed as lost.
     */
    private static final int READ_TIMEOUT = 15000;
    /**
     * A heartbeat is queued every 5 s. While the link is down, send returns false and the beat is
     * simply skipped.
     */
    private static final int HEART_BEAT_SECONDS = 5;

    /** The camera's IMEI, once it has told it. */
    public static String IMEI = "unknow";
    /** The camera's model, "unknow" until it has told it. */
    public static String ProductModel = "unknow";

    /**
     * This is static so other code can check the link without binding. It is volatile because the
     * reader and writer threads set it while other threads read it.
     */
    private static volatile boolean tcpCommRunning = false;

    /** Reply commands whose BusEvent carries commandreply (the int payload). */
    private static final Map<Integer, String> REPLY_TEXTS = new HashMap<>();

    static {
        REPLY_TEXTS.put(TCPCommandConstant.CMD_ACCESS_AUTH_4, "connect_auth_result");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_BIND_DEVICE_AUTH_4, "setfunc_monitor_auth_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_CONNECT_AUTH_REPLY, "setfunc_connect_auth_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_PLAY_VOLUME_REPLY, "setfunc_play_volume_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO_REPLY, "setfunc_snapshot_associate_video_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_AUDIORECORD_REPLY, "setfunc_audiorecord_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_GSENSOR_LEVEL_REPLY, "setfunc_gsensor_level_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_IRSENSOR_RESET_REPLY, "setfunc_irsensor_reset_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_WDR_CFG_REPLY, "setfunc_wdr_cfg_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_RES_SWITCH_CFG_REPLY, "setfunc_res_switch_cfg_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_PARKING_MONITOR_CFG_REPLY, "setfunc_parking_monitor_cfg_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_PARKING_MONITOR_TIME_THRESHOLD_CFG_REPLY, "setfunc_parking_monitor_time_threshold_cfg_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_GESTURE_CAPTURE_REPLY, "setfunc_gesture_capture_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_GESTURE_TRIGGER_LEVEL_REPLY, "setfunc_gesture_trigger_level_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_RECORD_MODE_CFG_REPLY, "setfunc_record_mode_cfg_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_VOICE_GPS_REPLY, "setfunc_voice_gps_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_VOICE_G_SNAPSHOT_REPLY, "setfunc_voice_g_snapshot_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_VOICE_A_SNAPSHOT_REPLY, "setfunc_voice_a_snapshot_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_VOICE_M_SNAPSHOT_REPLY, "setfunc_voice_m_snapshot_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_VOICE_POWERUP_REPLY, "setfunc_voice_powerup_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_VOICE_POWERDOWN_REPLY, "setfunc_voice_powerdown_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_XUNFEI_REPLY, "setfunc_xunfei_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_VOICE_LANGUAGE_REPLY, "setfunc_voice_language_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_VOICE_PARKING_REPLY, "setfunc_voice_parking_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SETFUNC_VOICE_VOICEWAKEUP_SNAPSHOT_REPLY, "setfunc_voice_voicewakeup_snapshot_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_WIFI_STA_CFG_REPLY, "setfunc_wifi_sta_cfg_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_WIFI_STA_DELETE_REPLY, "setfunc_wifi_sta_delete_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_WIFI_SWITCH_STA_REPLY, "setfunc_wifi_switch_sta_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_DELETE_ALARM_IMG_FILE_REPLY, "delete_carcam_alarm_img_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_DELETE_ALARM_VIDEO_FILE_REPLY, "delete_carcam_alarm_video_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_DELETE_COMMON_VIDEO_FILE_REPLY, "delete_carcam_common_video_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_FORMAT_SD_CARD_REPLY, "format_sd_card_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SET_FILE_SPACE_QUOTAR_REPLY, "set_file_space_quotar_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_DELETE_ALL_ALARM_IMG_FILE_REPLY, "delete_all_alarm_img");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_DELETE_ALL_ALARM_VIDEO_FILE_REPLY, "delete_all_alarm_video");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_DELETE_ALL_COMMON_VIDEO_FILE_REPLY, "delete_all_common_video");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_HW_VOICEWAKEUP_ENABLE_REPLY, "hw_voicewakeup_enable_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_HW_VOICEWAKEUP_START_TRAIN_REPLY, "hw_voicewakeup_start_train_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_HW_VOICEWAKEUP_RESTART_TRAIN_REPLY, "hw_voicewakeup_restart_train_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_HW_VOICEWAKEUP_CONTINUE_TRAIN_REPLY, "hw_voicewakeup_continue_train_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_HW_VOICEWAKEUP_CANCEL_TRAIN_REPLY, "hw_voicewakeup_cancel_train_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_HW_VOICEWAKEUP_TRAIN_DONE_REPLY, "hw_voicewakeup_train_done_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_HW_VOICEWAKEUP_SWITCH_TO_WAKEUP_MODE_REPLY, "hw_voicewakeup_switch_to_wakeup_mode_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_HW_VOICEWAKEUP_RENAME_VOICE_NAME_REPLY, "hw_voicewakeup_rename_voice_name_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_HW_VOICEWAKEUP_DELETE_VOICE_REPLY, "hw_voicewakeup_delete_voice_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_HW_VOICEWAKEUP_SWITCH_TO_TRAIN_MODE_REPLY, "hw_voicewakeup_switch_to_train_mode_reply");
        REPLY_TEXTS.put(TCPCommandConstant.CMD_SYSTEMTIME_SEND_TO_SYS_REPLY, "systemtime_send_to_sys_reply");
    }

    /** List updates and notices whose BusEvent carries the JSON payload as jsonUpdate. */
    private static final Map<Integer, String> JSON_TEXTS = new HashMap<>();

    static {
        JSON_TEXTS.put(TCPCommandConstant.CMD_COMMON_VIDEO_JSON_UPDATE, "common_video_json_update");
        JSON_TEXTS.put(TCPCommandConstant.CMD_ALARM_JPG_JSON_UPDATE, "alarm_jpg_update");
        JSON_TEXTS.put(TCPCommandConstant.CMD_ALARM_VIDEO_JSON_UPDATE, "alarm_video_json_update");
        JSON_TEXTS.put(TCPCommandConstant.CMD_COMMON_VIDEO_READY_FOR_DOWNLOAD, "common_video_ready_for_download");
        JSON_TEXTS.put(TCPCommandConstant.CMD_FILE_DELETE_NOTIFY, "file_delete_notify");
        JSON_TEXTS.put(TCPCommandConstant.CMD_UVC_VIDEO_JSON_UPDATE, "uvc_video_json_update");
        JSON_TEXTS.put(TCPCommandConstant.CMD_UVC_FILE_DELETE_UPDATE, "uvc_file_delete_update");
        JSON_TEXTS.put(TCPCommandConstant.CMD_HW_VOICEWAKEUP_GET_NOFITY_INFO, "hw_voicewakeup_get_notify_info");
        JSON_TEXTS.put(TCPCommandConstant.CMD_HW_VOICEWAKEUP_GET_INFO, "hw_voicewakeup_get_info");
        JSON_TEXTS.put(TCPCommandConstant.CMD_GET_FILE_SPACE_QUOTAR_REPLY, "get_file_space_quotar_reply");
        JSON_TEXTS.put(TCPCommandConstant.CMD_SYSTEMTIME_SEND_TO_APP, "systemtime_send_to_app");
    }

    /**
     * The binder TCPService casts to LocalBinder to reach this service in-process.
     */
    private final IBinder mBinder = new LocalBinder();

    /** The camera's info as told on this link; "unknow" until told. */
    private String model = "unknow";
    private String servermac = "unknow";
    private String romversion = "UnKnow";

    /**
     * The lock guards socket, out and connecting. The camera info fields are written only by the
     * reader thread and are not under it.
     */
    private final Object lock = new Object();
    private Socket socket;
    private DataOutputStream out;
    /**
     * This is true while a reader thread is still opening the socket, so a second connect call in
     * that window starts no second thread.
     */
    private boolean connecting = false;
    /**
     * A single thread writes every frame. Frames therefore never interleave on the stream and go
     * out in the order send queued them.
     */
    private ExecutorService writer;
    private ScheduledExecutorService heartBeat;

    public class LocalBinder extends Binder {
        public TCPCommService getService() {
            return TCPCommService.this;
        }
    }

    public static boolean isTcpCommRunning() {
        return tcpCommRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "TCPCommService----onCreate");
        // The executors must exist before any send, because send dereferences writer. The
        // heartbeat's first run comes 5 s after creation.
        writer = Executors.newSingleThreadExecutor(daemon("TCPComm-writer"));
        heartBeat = Executors.newSingleThreadScheduledExecutor(daemon("TCPComm-heartbeat"));
        // With a fixed delay, the next beat starts 5 s after the previous one ends. Because send
        // only queues, the spacing stays close to 5 s.
        heartBeat.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                send(TCPCommandConstant.CMD_HEART_BEAT, new byte[0]);
            }
        }, HEART_BEAT_SECONDS, HEART_BEAT_SECONDS, TimeUnit.SECONDS);
        // Registers so that onEvent receives the app's BusEvents.
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "TCPCommService----onStartCommand");
        // Every startService call retries the link; connect returns at once when the link is up or
        // still opening. START_NOT_STICKY means Android does not recreate the service after
        // killing it.
        connect();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "TCPCommService----onDestroy");
        EventBus.getDefault().unregister(this);
        // The disconnect frame is queued first, then the close task on the same single writer. The
        // frame is therefore written before the socket closes. lost is false, so no
        // "socket_connect_close" is posted.
        send(TCPCommandConstant.CMD_DISCONNECT_BY_CLIENT, new byte[0]);
        writer.submit(new Runnable() {
            @Override
            public void run() {
                closeLink(null, false);
            }
        });
        // shutdown lets the two queued tasks run; the heartbeat is stopped at once.
        writer.shutdown();
        heartBeat.shutdownNow();
        super.onDestroy();
    }

    /** Opens the link to the camera at VLCApplication's ip and port, unless it is up or opening. */
    private void connect() {
        // The ip and port are read on each call, so a changed address is used on the next connect.
        final String ip = VLCApplication.getInstrance().ip;
        final int port = VLCApplication.getInstrance().port;
        synchronized (lock) {
            // This returns when a link is already up or being opened.
            if (socket != null || connecting) {
                return;
            }
            connecting = true;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                    // The read timeout applies to every later read in read().
                    s.setSoTimeout(READ_TIMEOUT);
                    s.setTcpNoDelay(true);
                    // socket and out are published together under lock, so send and the writer see
                    // both or neither.
                    synchronized (lock) {
                        socket = s;
                        out = new DataOutputStream(s.getOutputStream());
                        connecting = false;
                    }
                    // Each new link starts with unknown camera info until the camera reports it
                    // again.
                    model = "unknow";
                    servermac = "unknow";
                    romversion = "UnKnow";
                    tcpCommRunning = true;
                    Log.e(TAG, "连接记录仪成功 : " + ip + ":" + port);
                    // The same thread then reads frames until the link ends.
                    read(s);
                } catch (IOException e) {
                    // On a failed connect, only connecting is cleared. No event is posted and no
                    // retry is made here.
                    Log.e(TAG, "连接记录仪失败 : " + e.toString());
                    synchronized (lock) {
                        connecting = false;
                    }
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "TCPComm-reader");
        t.setDaemon(true);
        t.start();
    }

    /** Reads the camera's frames until the link ends. */
    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                // Every frame starts with the same 12-byte head, read field by field in big-endian
                // order.
                int header = in.readUnsignedShort();
                int version = in.readUnsignedShort();
                int cmd = in.readInt();
                int len = in.readInt();
                // A wrong header or version, or a length over 1 MiB (1048576 bytes), closes the
                // link rather than allocating a buffer of that size.
                if (header != TCPCommandConstant.PROTOCOL_HEADER || version != TCPCommandConstant.PROTOCOL_VERSION
                        || len < 0 || len > 1024 * 1024) {
                    Log.e(TAG, "协议头错误 : " + Integer.toHexString(header));
                    closeLink(s, true);
                    return;
                }
                byte[] payload = new byte[len];
                // This blocks until all len bytes have arrived. A stream that ends early throws
                // EOFException, which is caught below.
                in.readFully(payload);
                // The camera's own disconnect frame ends the loop and is reported as a lost link.
                if (cmd == TCPCommandConstant.CMD_DISCONNECT_BY_SERVER) {
                    Log.e(TAG, "记录仪断开连接");
                    closeLink(s, true);
                    return;
                }
                dispatch(cmd, payload);
            }
        } catch (IOException | RuntimeException e) {// 连接断开或收到不完整的数据
            Log.e(TAG, "连接断开 : " + e.toString());
            // Passing its own socket means that if a newer link has already replaced it, nothing
            // is closed.
            closeLink(s, true);
        }
    }

    /** Ends the link s (or whichever is up when s is null); tells the app when it was lost. */
    private void closeLink(Socket s, boolean lost) {
        synchronized (lock) {
            // A null s closes whichever link is up; a stale s is ignored. The second caller for
            // the same link finds socket null, so "socket_connect_close" is posted at most once
            // per link.
            if (socket == null || (s != null && socket != s)) {
                return;
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            // Clearing out makes writer tasks already queued return without writing.
            socket = null;
            out = null;
        }
        tcpCommRunning = false;
        if (lost) {
            EventBus.getDefault().post(new BusEvent("socket_connect_close"));
        }
    }

    /** Turns a frame from the camera into the BusEvent the app reacts to. */
    private void dispatch(int cmd, byte[] payload) {
        BusEvent event;
        switch (cmd) {
            // A heartbeat from the camera posts nothing, but reading it still restarts the read
            // timeout.
            case TCPCommandConstant.CMD_HEART_BEAT:
                return;
            // optString falls back to the current value, so a missing key keeps what is known. Bad
            // JSON gives an empty object through json().
            case TCPCommandConstant.CMD_SYNC_ROMVERSION_MAC: {
                JSONObject o = json(payload);
                romversion = o.optString("romversion", romversion);
                servermac = o.optString("mac", servermac);
                event = sysInfo("got_sys_info");
                break;
            }
            case TCPCommandConstant.CMD_SYNC_MODEL_INFO: {
                model = json(payload).optString("model", model);
                // The model is copied to a static field so other code can read it without binding.
                ProductModel = model;
                event = sysInfo("got_sys_info_2");
                break;
            }
            // The IMEI is stored and no event is posted.
            case TCPCommandConstant.CMD_SYNC_IMEI_INFO:
                IMEI = json(payload).optString("imei", IMEI);
                return;
            case TCPCommandConstant.CMD_ACCESS_AUTH:
                event = new BusEvent("connect_auth_request");
                break;
            case TCPCommandConstant.CMD_ACCESS_AUTH_5:
                event = new BusEvent("connect_auth_success");
                break;
            // The payload holds two longs, 16 bytes, read big-endian because that is ByteBuffer's
            // default order.
            case TCPCommandConstant.CMD_GET_SD_INFO_REPLY: {
                ByteBuffer b = ByteBuffer.wrap(payload);
                event = new BusEvent("get_sd_info_reply");
                event.setTotalspace(b.getLong());
                event.setFreespace(b.getLong());
                break;
            }
            // The payload holds three longs, 24 bytes, in the order common video, alarm video,
            // alarm image.
            case TCPCommandConstant.CMD_GET_FILE_INFO_REPLY: {
                ByteBuffer b = ByteBuffer.wrap(payload);
                event = new BusEvent("get_file_info_reply");
                event.setCommonvideosize(b.getLong());
                event.setAlarmvideosize(b.getLong());
                event.setAlarmjpgsize(b.getLong());
                break;
            }
            case TCPCommandConstant.CMD_GET_UVC_STATE_INFO_REPLY:
                // For example, payload 00 00 00 01 gives 1 and "have_back_video". A payload
                // shorter than 4 bytes gives -1 and "not_back_video".
                event = new BusEvent(intOf(payload) == 1 ? "have_back_video" : "not_back_video");
                break;
            // The payload holds two ints, 8 bytes: the index, then the status.
            case TCPCommandConstant.CMD_HW_VOICEWAKEUP_NOTIFY_TRAIN_STATUS: {
                ByteBuffer b = ByteBuffer.wrap(payload);
                event = new BusEvent("HW_VOICEWAKEUP_NOTIFY_TRAIN_STATUS");
                event.setHwvoicewakeupindex(b.getInt());
                event.setHwvoicewakeupstatus(b.getInt());
                break;
            }
            // The camera asks for the time and is answered directly with the phone's current local
            // time as 14 ASCII digits. No event is posted.
            case TCPCommandConstant.CMD_SYSTEMTIME_NEED_FORCE_UPDATE:
                send(TCPCommandConstant.CMD_SYSTEMTIME_SEND_TO_SYS,
                        new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()).getBytes(UTF8));
                return;
            default:
                // The tables are checked only for commands the switch does not handle, and
                // REPLY_TEXTS is checked before JSON_TEXTS.
                if (REPLY_TEXTS.containsKey(cmd)) {
                    event = new BusEvent(REPLY_TEXTS.get(cmd));
                    // The reply value is -1 when the payload has fewer than 4 bytes.
                    event.setCommandreply(intOf(payload));
                } else if (JSON_TEXTS.containsKey(cmd)) {
                    event = new BusEvent(JSON_TEXTS.get(cmd));
                    event.setJsonUpdate(new String(payload, UTF8));
                    // For the two wake-up info commands, the switch state is also saved with a
                    // synchronous commit on the reader thread. A missing key is saved as "-1".
                    if (cmd == TCPCommandConstant.CMD_HW_VOICEWAKEUP_GET_NOFITY_INFO || cmd == TCPCommandConstant.CMD_HW_VOICEWAKEUP_GET_INFO) {
                        // the camera's wake-up switch, as the voice command screen reads it
                        getSharedPreferences("zMeRecord", MODE_PRIVATE).edit()
                                .putString("hwvoicewakeup", json(payload).optString("hwvoicewakeup", "-1")).commit();
                    }
                } else {
                    // Unknown commands are dropped and the link stays up.
                    Log.e(TAG, "未知命令 : 0x" + Integer.toHexString(cmd));
                    return;
                }
        }
        // event is set here, because every case that does not assign it has already returned.
        Log.e(TAG, "记录仪消息 : " + event.getText());
        EventBus.getDefault().post(event);
    }

    /**
     * Copies the current model, MAC and version into a new event.
     */
    private BusEvent sysInfo(String text) {
        BusEvent event = new BusEvent(text);
        event.setModel(model);
        event.setServermac(servermac);
        event.setRomversion(romversion);
        return event;
    }

    /**
     * Bad JSON, including an empty payload, gives an empty object, so optString callers get their
     * defaults.
     */
    private static JSONObject json(byte[] payload) {
        try {
            return new JSONObject(new String(payload, UTF8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Reads the first 4 bytes as a big-endian int; any extra bytes are ignored.
     */
    private static int intOf(byte[] payload) {
        return payload.length >= 4 ? ByteBuffer.wrap(payload).getInt() : -1;
    }

    /**
     * For example, 1 becomes 00 00 00 01, the order intOf reads back.
     */
    private static byte[] intBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /** Queues a frame; false when the link is down. */
    private boolean send(final int cmd, final byte[] payload) {
        // true means only that the frame was queued. If the link drops before the writer runs, the
        // task returns or fails and the caller is not told.
        synchronized (lock) {
            if (socket == null || writer.isShutdown()) {
                return false;
            }
        }
        writer.submit(new Runnable() {
            @Override
            public void run() {
                Socket s;
                DataOutputStream o;
                // The task takes the link that is current when it runs. s is kept so that a write
                // failure closes only that link.
                synchronized (lock) {
                    s = socket;
                    o = out;
                }
                if (o == null) {
                    return;
                }
                try {
                    // writeShort writes the low 16 bits big-endian, matching the 12-byte head that
                    // read expects.
                    o.writeShort(TCPCommandConstant.PROTOCOL_HEADER);
                    o.writeShort(TCPCommandConstant.PROTOCOL_VERSION);
                    o.writeInt(cmd);
                    o.writeInt(payload.length);
                    o.write(payload);
                    o.flush();
                } catch (IOException e) {
                    Log.e(TAG, "发送失败 : " + e.toString());
                    // After the close, the reader's read on the closed socket fails too, but its
                    // closeLink finds the link gone, so the loss is reported once.
                    closeLink(s, true);
                }
            }
        });
        return true;
    }

    /**
     * Daemon threads do not keep the process alive, and the names label the threads in logs and
     * dumps.
     */
    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    /** The app's requests that are events: the rear camera's state, a snapshot, a lost Wi-Fi. */
    public void onEvent(BusEvent event) {
        // The texts are compared without case. EventBus also delivers the BusEvents this service
        // posts itself; their texts match none of these branches.
        if (event.getText().equalsIgnoreCase("BackVideoSend")) {
            send(TCPCommandConstant.CMD_GET_UVC_STATE_INFO, new byte[0]);
        } else if (event.getText().equalsIgnoreCase("NotifyCarcamSnapshot")) {
            send(TCPCommandConstant.CMD_CARCAM_SHAPSHOT, new byte[0]);
        } else if (event.getText().equalsIgnoreCase("wifistatechange") && !Constant.CarRecordContant.bConnected) {
            closeLink(null, true);
        }
    }

    /** Sends a command with no value; true when it is on its way to the camera. */
    public boolean SendConfigToCarcam(int cmd) {
        Log.e(TAG, "SendConfigToCarcam " + cmd);
        return send(cmd, new byte[0]);
    }

    /** Sends a command with one value; true when it is on its way to the camera. */
    public boolean SendConfigToCarcam(int cmd, int value) {
        Log.e(TAG, "SendConfigToCarcam " + cmd + " : " + value);
        // The value is sent as a 4-byte big-endian int.
        return send(cmd, intBytes(value));
    }

    /** Sends an SD card command (info, file info, format). */
    public boolean SendSDOpToCarcam(int cmd) {
        Log.e(TAG, "SendSDOpToCarcam " + cmd);
        return send(cmd, new byte[0]);
    }

    /** Deletes a file on the camera; type is TCPCommandConstant.CarcamFileType (0 image, 1 alarm video, 2 common video). */
    public boolean DeleteCarcamMediaFile(String fileName, int carcamFileType) {
        Log.e(TAG, "DeleteCarcamMediaFile " + fileName + " : " + carcamFileType);
        // A null name is refused before anything is queued.
        if (fileName == null) {
            return false;
        }
        // The command is chosen by offset: type 0 sends CMD_DELETE_ALARM_IMG_FILE, type 1 that
        // value plus 2 and type 2 plus 4. The name is sent as raw UTF-8 bytes, its length carried
        // only in the head.
        return send(TCPCommandConstant.CMD_DELETE_ALARM_IMG_FILE + 2 * carcamFileType, fileName.getBytes(UTF8));
    }

    /** Asks the camera to speak its identity code. */
    public boolean NotifyCarcamPlayAuthDigit() {
        return send(TCPCommandConstant.CMD_ACCESS_AUTH_2, new byte[0]);
    }

    /** Sends the identity code the user typed; the answer comes as "connect_auth_result". */
    public boolean SendToCarcamAuthDigit(int digit) {
        // The code is sent as a 4-byte int.
        return send(TCPCommandConstant.CMD_ACCESS_AUTH_3, intBytes(digit));
    }

    /** Sends the code that authorises remote monitoring; the answer comes as "setfunc_monitor_auth_reply". */
    public boolean SendToCarcamMonitorAuthDigit(int digit) {
        return send(TCPCommandConstant.CMD_BIND_DEVICE_AUTH_3, intBytes(digit));
    }

    /** Sends the camera's Wi-Fi station (the network it joins) settings; the answer comes as "setfunc_wifi_sta_cfg_reply". */
    public boolean SendWifiStaConfigToCarcam(String ssid, String password) {
        JSONObject o = new JSONObject();
        try {
            o.put("ssid", ssid);
            // A null password is sent as an empty string.
            o.put("password", password == null ? "" : password);
        } catch (JSONException e) {
            return false;
        }
        return send(TCPCommandConstant.CMD_WIFI_STA_CFG, o.toString().getBytes(UTF8));
    }

    public boolean HwVoiceWakeUpSwitchToTrainMode() {
        // If the camera replies, the reply arrives as "hw_voicewakeup_switch_to_train_mode_reply"
        // through REPLY_TEXTS.
        return send(TCPCommandConstant.CMD_HW_VOICEWAKEUP_SWITCH_TO_TRAIN_MODE, new byte[0]);
    }

    public boolean HwVoiceWakeUpSwitchToWakeUpMode() {
        // If the camera replies, the reply arrives as
        // "hw_voicewakeup_switch_to_wakeup_mode_reply".
        return send(TCPCommandConstant.CMD_HW_VOICEWAKEUP_SWITCH_TO_WAKEUP_MODE, new byte[0]);
    }

    /** Starts teaching the camera a wake-up word: its index, the number of recordings, the word. */
    public boolean HwVoiceWakeUpStartTrain(int index, int times, String word) {
        // The payload is a JSON object with the keys index, times and word. Progress comes back as
        // "HW_VOICEWAKEUP_NOTIFY_TRAIN_STATUS" events.
        JSONObject o = new JSONObject();
        try {
            o.put("index", index);
            o.put("times", times);
            o.put("word", word);
        } catch (JSONException e) {
            return false;
        }
        return send(TCPCommandConstant.CMD_HW_VOICEWAKEUP_START_TRAIN, o.toString().getBytes(UTF8));
    }

    public boolean HwVoiceWakeUpContinueTrain() {
        // This carries no payload. A reply arrives as "hw_voicewakeup_continue_train_reply".
        return send(TCPCommandConstant.CMD_HW_VOICEWAKEUP_CONTINUE_TRAIN, new byte[0]);
    }
}
