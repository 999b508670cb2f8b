/*
 * Holds the int codes of a TCP long-connection protocol between a client and a camera. It defines
 * three framing values, many command codes, and two nested groups of constants: upgrade reply
 * codes and file types. There are no methods or state; every member is a compile-time constant, so
 * the compiler copies the values into the classes that use them, and a changed value reaches those
 * classes only after they are recompiled. Each _REPLY value is its request plus one, for example
 * 0x7001 and 0x7002. The high hex digits group codes by feature, such as 0x7xxx for settings and
 * 0x8xxx for storage, but declaration order does not follow numeric order.
 */
package com.lanbetro.tv.Carcam.framework.net.tcp;

/**
 * TCP长连接命令常量
 */
public class TCPCommandConstant {
    /**
     * 协议头
     */
    public static final int PROTOCOL_HEADER = 0xFFF0;

    /**
     * The header value above, 0xFFF0, is 65520 as an int but -16 once narrowed to a short, so a
     * 16-bit copy read back as signed must be masked with 0xFFFF before it is compared; this
     * version value, 0x0100, has its top bit clear and is unaffected.
     */
    public static final int PROTOCOL_VERSION = 0x0100;

    /**
     * The largest command code below, 0x11111111, is 286331153 and stays under Integer.MAX_VALUE,
     * so no command constant here is negative as an int.
     */
    public static final int PROTOCOL_HEAD_LEN = 12;

    /**
     * 客户端心跳包
     */
    public static final int CMD_HEART_BEAT = 0x11111111;

    /**
     * 客户端断开与摄像机的连接
     */
    public static final int CMD_DISCONNECT_BY_CLIENT = 0x11111112;

    /**
     * 摄像机端发起这个命令给客户端，表示摄像机端要断开
     */
    public static final int CMD_DISCONNECT_BY_SERVER = 0x11111113;


    /**
     * 摄像机通知客户端ROM版本号，设备mac地址
     */
    public static final int CMD_SYNC_ROMVERSION_MAC = 0x01;

    /**
     * 摄像机通知客户端设备型号
     */
    public static final int CMD_SYNC_MODEL_INFO = 0x02;


    /**
     * 摄像机通知客户端设备IMEI信息
     */
    public static final int CMD_SYNC_IMEI_INFO = 0x03;


    /**
     * 摄像机通知客户端设备序列号信息
     */
    public static final int CMD_SYNC_DEVICESN_INFO = 0x10;


    /**
     * 接入认证
     */
    public static final int CMD_ACCESS_AUTH = 0x00001001;
    /**
     * Access authentication uses the consecutive codes 0x1001 to 0x1005, and each suffix matches
     * the low digit; the unsuffixed CMD_ACCESS_AUTH takes 0x1001 as step one, and none of these
     * steps has a _REPLY constant.
     */
    public static final int CMD_ACCESS_AUTH_2 = 0x00001002;
    public static final int CMD_ACCESS_AUTH_3 = 0x00001003;
    public static final int CMD_ACCESS_AUTH_4 = 0x00001004;
    public static final int CMD_ACCESS_AUTH_5 = 0x00001005;

    /**
     * 绑定设备认证
     */
    public static final int CMD_BIND_DEVICE_AUTH_1 = 0x00001011;
    /**
     * Binding authentication is 0x1010 plus the suffix, so _1 is 0x1011 and _5 is 0x1015; the
     * second-lowest digit separates this block from the access steps.
     */
    public static final int CMD_BIND_DEVICE_AUTH_2 = 0x00001012;
    public static final int CMD_BIND_DEVICE_AUTH_3 = 0x00001013;
    public static final int CMD_BIND_DEVICE_AUTH_4 = 0x00001014;
    public static final int CMD_BIND_DEVICE_AUTH_5 = 0x00001015;


    /** 设备升级回复码 */
    public class UPDATE_REPLY_CODE {
        /** 升级成功 */
        public static final int FILE_UPDATED = 0x00;
        /** 文件名错误 */
        public static final int FILE_NAME_ERR = 0x01;

        /** MD5校验错误 */
        public static final int FILE_MD5_ERR = 0x02;
        /** 文件版本错误 */
        public static final int FILE_VERSION_ERR = 0x03;
        /** 文件内容错误 */
        public static final int FILE_CONTENT_ERR = 0x04;
        /** 文件拷贝错误 */
        public static final int FILE_COPY_ERR = 0x05;
        /** 文件头错误 */
        public static final int FILE_HEADER_ERR = 0x06;
        /** 其他错误 */
        public static final int FILE_OTHER_ERR = 0x07;
        /** 接收超时 */
        public static final int FILE_RECV_TIMEOUT_ERR = 0x08;
        /** 存储空间不足 */
        public static final int SD_SPACE_NOT_ENOUGH = 0x09;
        /** 未找到型号名 */
        public static final int MODEL_NAME_NOT_FIND_ERR = 0x0A;
        /** 型号名不匹配 */
        public static final int MODEL_NAME_MATCH_ERR = 0x0B;

        /** 文件发送失败，升级连接断开 */
        public static final int FILE_SEND_ERROR_UPDATE_CONNECT_DOWN = 0x16;


        /** 文件发送失败，升级回复校验错误 */
        public static final int FILE_SEND_ERROR_UPDATE_REPLY_CHECKSUM_ERR = 0x14;

        /** 文件发送成功，升级回复校验错误 */
        public static final int FILE_SEND_OK_UPDATE_REPLY_CHECKSUM_ERR = 0x15;

        /** 文件发送成功，升级连接断开 */
        public static final int FILE_SEND_OK_UPDATE_CONNECT_DOWN = 0x17;

        /** 文件发送失败，未知错误 */
        public static final int FILE_SEND_ERRPR_UNKNOWERROR = 0x18;

        /** 文件发送成功，未知错误 */
        public static final int FILE_SEND_OK_UNKNOWERROR = 0x19;

    }


    /**
     * ROM升级
     * */
    public static final int CMD_UPDATE_ROMVERSION = 0x00002001;


    /**
     * 切换wifi STA
     * */
    public static final int CMD_WIFI_SWITCH_STA = 0x0000A004;
    /**
     * Reply is 0xA004 + 1; the STA block is configure 0xA000/0xA001, delete 0xA002/0xA003 and
     * switch 0xA004/0xA005, though switch is declared first.
     */
    public static final int CMD_WIFI_SWITCH_STA_REPLY = 0x0000A005;


    /**
     * 配置wifi STA
     * */
    public static final int CMD_WIFI_STA_CFG = 0x0000A000;
    /**
     * Configure takes the lowest pair of the 0xAxxx block, 0xA000 with its reply 0xA001.
     */
    public static final int CMD_WIFI_STA_CFG_REPLY = 0x0000A001;

    /**
     * 删除wifi STA
     * */
    public static final int CMD_WIFI_STA_DELETE = 0x0000A002;
    /**
     * Delete sits between configure and switch in value, 0xA002 with reply 0xA003.
     */
    public static final int CMD_WIFI_STA_DELETE_REPLY = 0x0000A003;


    /**
     * 报警图片列表更新
     * */
    public static final int CMD_ALARM_JPG_JSON_UPDATE = 0x00003002;


    /**
     * 报警视频列表更新
     * */
    public static final int CMD_ALARM_VIDEO_JSON_UPDATE = 0x00003003;

    /**
     * 普通视频列表更新
     */
    public static final int CMD_COMMON_VIDEO_JSON_UPDATE = 0x00003001;

    /**
     * 普通视频已可下载
     * */
    public static final int CMD_COMMON_VIDEO_READY_FOR_DOWNLOAD = 0x00003004;

    /**
     * 文件删除通知
     */
    public static final int CMD_FILE_DELETE_NOTIFY = 0x00003005;

    /**
     * UVC视频列表更新
     */
    public static final int CMD_UVC_VIDEO_JSON_UPDATE = 0x00003006;

    /**
     * UVC文件删除更新
     */
    public static final int CMD_UVC_FILE_DELETE_UPDATE = 0x00003007;

    /**
     * 开始下载普通视频
     * */
    public static final int CMD_DOWNLOAD_COMMON_VIDEO_START = 0x00004001;


    /**
     * 停止下载普通视频
     * */
    public static final int CMD_DOWNLOAD_COMMON_VIDEO_STOP = 0x00004002;

    /**
     * This reply is declared before its request yet keeps the plus-one rule, 0xb000 + 1 = 0xb001;
     * lowercase hex digits give the same value as uppercase.
     */
    public static final int CMD_GET_UVC_STATE_INFO_REPLY = 0x0000b001;

    /**
     * 获取UVC状态信息
     * */
    public static final int CMD_GET_UVC_STATE_INFO = 0x0000b000;

    /**
     * 连接认证设置
     * */
    public static final int CMD_SETFUNC_CONNECT_AUTH = 0x00007001;
    /**
     * In 0x7001 to 0x7018 every request is odd and every reply is the even value after it.
     */
    public static final int CMD_SETFUNC_CONNECT_AUTH_REPLY = 0x00007002;

    /**
     * 播放音量设置
     * */
    public static final int CMD_SETFUNC_PLAY_VOLUME = 0x00007003;
    /**
     * Play volume is the pair 0x7003/0x7004.
     */
    public static final int CMD_SETFUNC_PLAY_VOLUME_REPLY = 0x00007004;

    /**
     * 录音设置
     * */
    public static final int CMD_SETFUNC_AUDIORECORD = 0x00007007;
    /**
     * 0x7007 follows volume's 0x7004 because 0x7005/0x7006 belong to the snapshot setting declared
     * further down.
     */
    public static final int CMD_SETFUNC_AUDIORECORD_REPLY = 0x00007008;


    /**
     * G-Sensor灵敏度
     * */
    public static final int CMD_SETFUNC_GSENSOR_LEVEL = 0x00007009;
    /**
     * Lowercase 0x700a is 0x7009 + 1.
     */
    public static final int CMD_SETFUNC_GSENSOR_LEVEL_REPLY = 0x0000700a;

    /**
     * IR Reset
     * */
    public static final int CMD_SETFUNC_IRSENSOR_RESET = 0x0000700b;
    /**
     * IR reset is the pair 0x700b/0x700c.
     */
    public static final int CMD_SETFUNC_IRSENSOR_RESET_REPLY = 0x0000700c;

    /**
     * 宽动态设置
     * */
    public static final int CMD_SETFUNC_WDR_CFG = 0x0000700d;
    /**
     * Wide dynamic range is the pair 0x700d/0x700e.
     */
    public static final int CMD_SETFUNC_WDR_CFG_REPLY = 0x0000700e;

    /**
     * 分辨率切换设置
     * */
    public static final int CMD_SETFUNC_RES_SWITCH_CFG = 0x0000700f;
    /**
     * The reply rolls over a hex digit: 0x700f + 1 = 0x7010.
     */
    public static final int CMD_SETFUNC_RES_SWITCH_CFG_REPLY = 0x00007010;

    /**
     * 停车监控开关
     * */
    public static final int CMD_SETFUNC_PARKING_MONITOR_CFG = 0x00007011;
    /**
     * Parking monitor switch is 0x7011/0x7012; its time threshold takes the next pair.
     */
    public static final int CMD_SETFUNC_PARKING_MONITOR_CFG_REPLY = 0x00007012;

    /**
     * 停车监控时间阈值
     * */
    public static final int CMD_SETFUNC_PARKING_MONITOR_TIME_THRESHOLD_CFG = 0x00007013;
    /**
     * Parking threshold is 0x7013/0x7014.
     */
    public static final int CMD_SETFUNC_PARKING_MONITOR_TIME_THRESHOLD_CFG_REPLY = 0x00007014;

    /**
     * 手势拍照开关
     * */
    public static final int CMD_SETFUNC_GESTURE_CAPTURE = 0x00007015;
    /**
     * Gesture capture is 0x7015/0x7016.
     */
    public static final int CMD_SETFUNC_GESTURE_CAPTURE_REPLY = 0x00007016;


    /**
     * 手势触发灵敏度
     * */
    public static final int CMD_SETFUNC_GESTURE_TRIGGER_LEVEL = 0x00007017;
    /**
     * Gesture sensitivity, 0x7017/0x7018, is the highest pair in the contiguous 0x70xx run.
     */
    public static final int CMD_SETFUNC_GESTURE_TRIGGER_LEVEL_REPLY = 0x00007018;


    /**
     * 拍照关联视频
     * */
    public static final int CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO = 0x00007005;
    /**
     * Snapshot-video linking fills the gap between play volume (0x7003/0x7004) and audio record
     * (0x7007/0x7008) even though it is declared here.
     */
    public static final int CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO_REPLY = 0x00007006;

    /**
     * 录像模式
     * */
    public static final int CMD_SETFUNC_RECORD_MODE_CFG = 0x00007020;
    /**
     * Record mode jumps to 0x7020/0x7021; 0x7019 to 0x701F are unassigned.
     */
    public static final int CMD_SETFUNC_RECORD_MODE_CFG_REPLY = 0x00007021;

    /**
     * GPS语音开关
     * */
    public static final int CMD_SETFUNC_VOICE_GPS = 0x00007105;
    /**
     * Voice prompt switches use 0x7101 to 0x7114 in odd-request, even-reply pairs; this GPS pair
     * is 0x7105/0x7106.
     */
    public static final int CMD_SETFUNC_VOICE_GPS_REPLY = 0x00007106;

    /**
     * G拍照语音开关
     * */
    public static final int CMD_SETFUNC_VOICE_G_SNAPSHOT = 0x00007107;
    /**
     * G snapshot voice is 0x7107/0x7108.
     */
    public static final int CMD_SETFUNC_VOICE_G_SNAPSHOT_REPLY = 0x00007108;

    /**
     * A拍照语音开关
     * */
    public static final int CMD_SETFUNC_VOICE_A_SNAPSHOT = 0x00007109;
    /**
     * Reply 0x710a is 0x7109 + 1.
     */
    public static final int CMD_SETFUNC_VOICE_A_SNAPSHOT_REPLY = 0x0000710a;


    /**
     * 手动拍照语音开关
     * */
    public static final int CMD_SETFUNC_VOICE_M_SNAPSHOT = 0x0000710b;
    /**
     * Manual snapshot voice is 0x710b/0x710c.
     */
    public static final int CMD_SETFUNC_VOICE_M_SNAPSHOT_REPLY = 0x0000710c;


    /**
     * 开机语音开关
     * */
    public static final int CMD_SETFUNC_VOICE_POWERUP = 0x00007101;
    /**
     * Power-up voice takes the lowest pair of the voice block, 0x7101/0x7102.
     */
    public static final int CMD_SETFUNC_VOICE_POWERUP_REPLY = 0x00007102;


    /**
     * 关机语音开关
     * */
    public static final int CMD_SETFUNC_VOICE_POWERDOWN = 0x00007103;
    /**
     * Power-down voice is 0x7103/0x7104, the gap between power-up and GPS.
     */
    public static final int CMD_SETFUNC_VOICE_POWERDOWN_REPLY = 0x00007104;

    /**
     * 讯飞语音开关
     * */
    public static final int CMD_SETFUNC_XUNFEI = 0x0000710f;
    /**
     * The reply crosses a digit boundary, 0x710f + 1 = 0x7110, so the plus-one rule cannot be
     * applied to the last hex digit alone.
     */
    public static final int CMD_SETFUNC_XUNFEI_REPLY = 0x00007110;


    /**
     * 语音语言切换
     * */
    public static final int CMD_SETFUNC_VOICE_LANGUAGE = 0x0000710d;
    /**
     * Language switching, 0x710d/0x710e, lies numerically before the pair declared above it.
     */
    public static final int CMD_SETFUNC_VOICE_LANGUAGE_REPLY = 0x0000710e;


    /**
     * 停车语音开关
     * */
    public static final int CMD_SETFUNC_VOICE_PARKING = 0x00007111;
    /**
     * Parking voice is 0x7111/0x7112.
     */
    public static final int CMD_SETFUNC_VOICE_PARKING_REPLY = 0x00007112;


    /**
     * 语音唤醒拍照语音开关
     * */
    public static final int CMD_SETFUNC_VOICE_VOICEWAKEUP_SNAPSHOT = 0x00007113;
    /**
     * The highest voice pair is 0x7113/0x7114.
     */
    public static final int CMD_SETFUNC_VOICE_VOICEWAKEUP_SNAPSHOT_REPLY = 0x00007114;

    /**
     * 
     * @class CarcamFileType
     * @Description 文件类型
     * 
     */
    public class CarcamFileType {
        /** 报警图片 */
        public static final int Alarm_Img = 0x00;
        /** 报警视频 */
        public static final int Alarm_Video = 0x01;
        /** 普通视频 */
        public static final int Common_Video = 0x02;
    }

    /**
     * 语音唤醒开关
     * */
    public static final int CMD_HW_VOICEWAKEUP_ENABLE = 0x00009000;
    /**
     * In the 0x9xxx block requests are even and replies odd, the opposite of 0x7xxx, so parity
     * does not mark a reply; only request + 1 holds, for example 0x9000 to 0x9001.
     */
    public static final int CMD_HW_VOICEWAKEUP_ENABLE_REPLY = 0x00009001;

    /**
     * 通知训练状态
     * */
    public static final int CMD_HW_VOICEWAKEUP_NOTIFY_TRAIN_STATUS = 0x00009002;

    /**
     * 获取语音唤醒信息
     * */
    public static final int CMD_HW_VOICEWAKEUP_GET_INFO = 0x00009003;

    /**
     * 获取语音唤醒通知信息
     * */
    public static final int CMD_HW_VOICEWAKEUP_GET_NOFITY_INFO = 0x00009004;

    /**
     * 开始训练
     * */
    public static final int CMD_HW_VOICEWAKEUP_START_TRAIN = 0x00009005;
    /**
     * The three codes before this one, 0x9002 to 0x9004, have no reply constant.
     */
    public static final int CMD_HW_VOICEWAKEUP_START_TRAIN_REPLY = 0x00009006;

    /**
     * 继续训练
     * */
    public static final int CMD_HW_VOICEWAKEUP_CONTINUE_TRAIN = 0x00009009;
    /**
     * Continue, 0x9009/0x900A, is declared before restart although it is numerically higher.
     */
    public static final int CMD_HW_VOICEWAKEUP_CONTINUE_TRAIN_REPLY = 0x0000900A;

    /**
     * 重新训练
     * */
    public static final int CMD_HW_VOICEWAKEUP_RESTART_TRAIN = 0x00009007;
    /**
     * Restart is 0x9007/0x9008.
     */
    public static final int CMD_HW_VOICEWAKEUP_RESTART_TRAIN_REPLY = 0x00009008;

    /**
     * 取消训练
     * */
    public static final int CMD_HW_VOICEWAKEUP_CANCEL_TRAIN = 0x0000900B;
    /**
     * Cancel is 0x900B/0x900C.
     */
    public static final int CMD_HW_VOICEWAKEUP_CANCEL_TRAIN_REPLY = 0x0000900C;

    /**
     * 训练完成
     * */
    public static final int CMD_HW_VOICEWAKEUP_TRAIN_DONE = 0x0000900D;
    /**
     * Train done is 0x900D/0x900E.
     */
    public static final int CMD_HW_VOICEWAKEUP_TRAIN_DONE_REPLY = 0x0000900E;


    /**
     * 切换到唤醒模式
     * */
    public static final int CMD_HW_VOICEWAKEUP_SWITCH_TO_WAKEUP_MODE = 0x0000900F;
    /**
     * Reply rolls over: 0x900F + 1 = 0x9010.
     */
    public static final int CMD_HW_VOICEWAKEUP_SWITCH_TO_WAKEUP_MODE_REPLY = 0x00009010;

    /**
     * 重命名唤醒词
     * */
    public static final int CMD_HW_VOICEWAKEUP_RENAME_VOICE_NAME = 0x00009011;
    /**
     * Rename is 0x9011/0x9012.
     */
    public static final int CMD_HW_VOICEWAKEUP_RENAME_VOICE_NAME_REPLY = 0x00009012;

    /**
     * 删除唤醒词
     * */
    public static final int CMD_HW_VOICEWAKEUP_DELETE_VOICE = 0x00009013;
    /**
     * Delete is 0x9013/0x9014.
     */
    public static final int CMD_HW_VOICEWAKEUP_DELETE_VOICE_REPLY = 0x00009014;

    /**
     * 切换到训练模式
     * */
    public static final int CMD_HW_VOICEWAKEUP_SWITCH_TO_TRAIN_MODE = 0x00009015;
    /**
     * Switching to train mode, 0x9015/0x9016, is the highest voice-wakeup pair.
     */
    public static final int CMD_HW_VOICEWAKEUP_SWITCH_TO_TRAIN_MODE_REPLY = 0x00009016;


    /**
     * 设备时间需要强制更新
     */
    public static final int CMD_SYSTEMTIME_NEED_FORCE_UPDATE = 0x00006001;

    /**
     * 设备时间发送给App
     */
    public static final int CMD_SYSTEMTIME_SEND_TO_APP = 0x00006002;

    /**
     * App发送时间给设备
     */
    public static final int CMD_SYSTEMTIME_SEND_TO_SYS = 0x00006003;


    /**
     * Only the app-to-device time command has a reply, 0x6003 + 1; 0x6001 and 0x6002 have none.
     */
    public static final int CMD_SYSTEMTIME_SEND_TO_SYS_REPLY = 0x00006004;

    /**
     * 删除摄像机上的指定文件
     * */
    public static final int CMD_DELETE_ALARM_IMG_FILE = 0x00008001;
    /**
     * The single-file delete requests follow CarcamFileType order: 0x8001 + 2 × type gives 0x8001
     * for alarm images (0), 0x8003 for alarm videos (1) and 0x8005 for common videos (2).
     */
    public static final int CMD_DELETE_ALARM_IMG_FILE_REPLY = 0x00008002;

    /**
     * Alarm video delete, type 1: 0x8001 + 2 = 0x8003.
     */
    public static final int CMD_DELETE_ALARM_VIDEO_FILE = 0x00008003;
    /**
     * Reply is 0x8003 + 1.
     */
    public static final int CMD_DELETE_ALARM_VIDEO_FILE_REPLY = 0x00008004;

    /**
     * Common video delete, type 2: 0x8001 + 4 = 0x8005.
     */
    public static final int CMD_DELETE_COMMON_VIDEO_FILE = 0x00008005;
    /**
     * Reply 0x8006 ends the single-file delete run.
     */
    public static final int CMD_DELETE_COMMON_VIDEO_FILE_REPLY = 0x00008006;

    /**
     * 获取SD卡信息
     * */
    public static final int CMD_GET_SD_INFO = 0x00008007;
    /**
     * SD info is 0x8007/0x8008.
     */
    public static final int CMD_GET_SD_INFO_REPLY = 0x00008008;

    /**
     * 获取文件信息
     * */
    public static final int CMD_GET_FILE_INFO = 0x00008009;
    /**
     * Reply 0x800A is 0x8009 + 1.
     */
    public static final int CMD_GET_FILE_INFO_REPLY = 0x0000800A;

    /**
     * 获取文件空间配额
     * */
    public static final int CMD_GET_FILE_SPACE_QUOTAR = 0x0000800B;
    /**
     * Quota read is 0x800B/0x800C; writing the quota takes the next pair.
     */
    public static final int CMD_GET_FILE_SPACE_QUOTAR_REPLY = 0x0000800C;

    /**
     * 设置文件空间配额
     */
    public static final int CMD_SET_FILE_SPACE_QUOTAR = 0x0000800D;
    /**
     * Quota write is 0x800D/0x800E.
     */
    public static final int CMD_SET_FILE_SPACE_QUOTAR_REPLY = 0x0000800E;

    /**
     * SDCard Format
     */
    public static final int CMD_FORMAT_SD_CARD = 0x0000800F;
    /**
     * Reply rolls over: 0x800F + 1 = 0x8010.
     */
    public static final int CMD_FORMAT_SD_CARD_REPLY = 0x00008010;


    /**
     * 删除某一类型的全部文件
     * */
    public static final int CMD_DELETE_ALL_ALARM_IMG_FILE = 0x00008011;
    /**
     * Delete-all uses the same type spacing from 0x8011, so alarm images (type 0) are
     * 0x8011/0x8012.
     */
    public static final int CMD_DELETE_ALL_ALARM_IMG_FILE_REPLY = 0x00008012;

    /**
     * Type 1 gives 0x8011 + 2 = 0x8013.
     */
    public static final int CMD_DELETE_ALL_ALARM_VIDEO_FILE = 0x00008013;
    /**
     * Reply is 0x8013 + 1.
     */
    public static final int CMD_DELETE_ALL_ALARM_VIDEO_FILE_REPLY = 0x00008014;

    /**
     * Type 2 gives 0x8011 + 4 = 0x8015.
     */
    public static final int CMD_DELETE_ALL_COMMON_VIDEO_FILE = 0x00008015;
    /**
     * 0x8016 is the highest code in the 0x8xxx block.
     */
    public static final int CMD_DELETE_ALL_COMMON_VIDEO_FILE_REPLY = 0x00008016;


    /**
    * 摄像机拍照
    * */
    public static final int CMD_CARCAM_SHAPSHOT = 0x00004003;


}
