package com.lanbetro.tv.Carcam.ui.video.process.util;

import android.media.MediaMetadataRetriever;
import android.util.Log;

/**
 * Helpers for cutting clips.
 */
public class ClipUtil {

    private static final String TAG = "ClipUtil";

    /**
     * The clip's duration in seconds, or 0 when the file cannot be read.
     */
    public static double getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms) / 1000.0;
        } catch (Exception e) {
            Log.e(TAG, "getDuration " + path + " : " + e.toString());
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e(TAG, "release : " + e.toString());
            }
        }
    }
}
