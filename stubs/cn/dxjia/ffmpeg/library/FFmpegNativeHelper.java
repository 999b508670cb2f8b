// Stand-in for the dxjia FFmpeg Android library's FFmpegNativeHelper (no registry serves it): compile-level; no native ffmpeg, a command does nothing.
package cn.dxjia.ffmpeg.library;

import android.util.Log;

public class FFmpegNativeHelper {
    private static final String TAG = "FFmpegNativeHelper";

    private FFmpegNativeHelper() {
    }

    public static void init() {
    }

    public static void uninit() {
    }

    /** Runs an "ffmpeg ..." command line and returns its output text; here nothing runs. */
    public static String runCommand(String command) {
        Log.e(TAG, "ffmpeg not available: " + command);
        return "ffmpeg not available";
    }
}
