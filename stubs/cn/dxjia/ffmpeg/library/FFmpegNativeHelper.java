// Stand-in for the dxjia FFmpeg Android library's FFmpegNativeHelper (no registry serves it): no native ffmpeg;
// runCommand understands the one command this app runs, a screenshot "ffmpeg -ss <time> -i <video> [-f image2] [-y] <out>.jpg",
// and writes that frame of the video, read with Android's MediaMetadataRetriever, as a JPEG.
package cn.dxjia.ffmpeg.library;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FFmpegNativeHelper {
    private static final String TAG = "FFmpegNativeHelper";
    private static boolean inited;

    private FFmpegNativeHelper() {
    }

    public static synchronized void init() {
        inited = true;
    }

    public static synchronized void uninit() {
        inited = false;
    }

    /** Runs an "ffmpeg ..." command line and returns its output text (the last line tells success or the error). */
    public static String runCommand(String command) {
        if (!inited) {
            return "error: ffmpeg not initialised";
        }
        String[] args = command == null ? new String[0] : command.trim().split("\\s+");
        String seek = "0";
        String input = null;
        String output = null;
        boolean overwrite = false;
        for (int i = (args.length > 0 && args[0].equals("ffmpeg")) ? 1 : 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("-ss") && i + 1 < args.length) {
                seek = args[++i];
            } else if (a.equals("-i") && i + 1 < args.length) {
                input = args[++i];
            } else if (a.equals("-f") && i + 1 < args.length) {
                i++; // image2 is the only muxer: one picture file
            } else if (a.equals("-y")) {
                overwrite = true;
            } else if (!a.startsWith("-")) {
                output = a;
            }
        }
        if (input == null || output == null) {
            return "error: usage: ffmpeg -ss <time> -i <input> [-f image2] [-y] <output>";
        }
        long timeUs;
        try {
            timeUs = parseTimeUs(seek);
        } catch (NumberFormatException e) {
            return "error: invalid duration for -ss: " + seek;
        }
        File out = new File(output);
        if (out.exists() && !overwrite) {
            return "error: " + output + " already exists";
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(input);
            Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
            if (frame == null) {
                return "error: " + input + ": no frame at " + seek;
            }
            FileOutputStream fos = new FileOutputStream(out);
            try {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } finally {
                fos.close();
            }
            return "Output #0, image2, to '" + output + "': frame at " + seek + " written";
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "runCommand " + command + " : " + e);
            return "error: " + e.getMessage();
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /** ffmpeg's time syntax: [[HH:]MM:]SS[.fraction], in microseconds. */
    static long parseTimeUs(String time) {
        String[] parts = time.split(":");
        if (parts.length > 3) {
            throw new NumberFormatException(time);
        }
        double seconds = 0;
        for (String p : parts) {
            seconds = seconds * 60 + Double.parseDouble(p);
        }
        if (seconds < 0) {
            throw new NumberFormatException(time);
        }
        return Math.round(seconds * 1000000d);
    }
}
