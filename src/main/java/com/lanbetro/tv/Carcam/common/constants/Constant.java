package com.lanbetro.tv.Carcam.common.constants;

import android.os.Environment;

import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared state and its folders. Every folder lives under the app's folder on external
 * storage, "mehome".
 */
public class Constant {

    /** The app's folder on external storage, without a trailing "/". */
    private static final String APP_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mehome";

    /** Files and folders on external storage. Names ending with "/" are folders meant for appending. */
    public static class SDPath {
        /** The app's folder, ending with "/". */
        public static String PATH_SYSTEM_ROOT = APP_ROOT + "/";
        /** The splash ad image. */
        public static String PATH_AD_IMAGE = APP_ROOT + "/ad/ad.jpg";
        /** The camera's system.ini as last downloaded. */
        public static String PATH_SYSTEM_INI = APP_ROOT + "/config/system.ini";
        /** The user's avatar. */
        public static String PATH_PROFILE_IMAGE = APP_ROOT + "/profile/profile.jpg";
        /** Saved pictures (my QR code), ending with "/". */
        public static String PATH_SYSTEM_IMG = APP_ROOT + "/image/";
        /** Video thumbnails, ending with "/". */
        public static String PATH_VIDEO_THUMBNAILS = APP_ROOT + "/thumbnails/";
        /** The same folder as PATH_VIDEO_THUMBNAILS. */
        public static String PATH_VIDEO_THUMBNAILS_FOLDER = PATH_VIDEO_THUMBNAILS;
        /** Pictures captured from the player, ending with "/". */
        public static String IMAGE_CAPTURE_SD_PATH = APP_ROOT + "/capture/";
        /** Trip files made for sharing. */
        public static String PATH_GPS = APP_ROOT + "/gps";
    }

    /** The camera link's shared state. */
    public static class CarRecordContant {
        /** True while the phone is on the camera's Wi-Fi. */
        public static boolean bConnected = false;
        /** The camera's videos and their downloads. */
        public static List<VideoInfo> mVideoInfo = new ArrayList<>();
        /** The camera models known from the cloud. */
        public static List<DeviceInfo> mDeviceData = new ArrayList<>();
        /** The URL or path being played; "" when none. */
        public static String strUrlPlay = "";
        /** Indices into mVideoInfo of the clips to cut. */
        public static List<Integer> CuteList = new ArrayList<>();
        public static List<String> VideoTotalTime = new ArrayList<>();
        public static List<String> VideoTimeRange = new ArrayList<>();
        public static List<String> CombineList = new ArrayList<>();
        /** Model icons and help pictures, ending with "/". */
        public static String CONFIG_ICONPATH = APP_ROOT + "/device/";
    }

    /** Media folders (no trailing "/"). */
    public static class z_constant {
        /** Alarm pictures downloaded from the camera. */
        public static String Image_New_sd_path = APP_ROOT + "/image_new";
        /** Loop (common) videos downloaded from the camera. */
        public static String Mp4_New_Loop_path = APP_ROOT + "/video/loop";
        /** Gesture (violation) videos downloaded from the camera. */
        public static String Mp4_New_Gesture_path = APP_ROOT + "/video/gesture";
        /** Exception (alarm) videos downloaded from the camera. */
        public static String Mp4_New_Exception_path = APP_ROOT + "/video/exception";
        /** Frames cut from a video for a report. */
        public static String Mp4_Cut_path = APP_ROOT + "/cut";
        /** Temporary files. */
        public static String temp_path = APP_ROOT + "/temp";
        /** The trip map's screenshot. */
        public static String TEMP_AMAP_SCREEN_SHORT = APP_ROOT + "/temp/amap_screenshot.png";
    }

    static {
        // The folders the code writes into without making them first.
        String[] dirs = {
                APP_ROOT + "/ad", APP_ROOT + "/config", APP_ROOT + "/profile", SDPath.PATH_SYSTEM_IMG,
                SDPath.PATH_VIDEO_THUMBNAILS, SDPath.IMAGE_CAPTURE_SD_PATH, SDPath.PATH_GPS,
                CarRecordContant.CONFIG_ICONPATH, z_constant.Image_New_sd_path, z_constant.Mp4_New_Loop_path,
                z_constant.Mp4_New_Gesture_path, z_constant.Mp4_New_Exception_path, z_constant.Mp4_Cut_path,
                z_constant.temp_path
        };
        for (String d : dirs) {
            try {
                new File(d).mkdirs();
            } catch (Exception e) {
                // Storage not writable yet (permission): the callers make what they need.
            }
        }
    }
}
