package com.lanbetro.tv.Carcam.ui.video.process.util;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Cutting and merging of MP4 clips without re-encoding: the samples are copied from the source
 * (MediaExtractor) into a new MP4 (MediaMuxer). A cut starts at the key frame at or before its
 * start; a merge appends the clips one after another, each shifted to follow the one before.
 */
public class ClipUtil {

    private static final String TAG = "ClipUtil";
    private static final int BUFFER_SIZE = 1024 * 1024;

    /**
     * The clip's duration in seconds, read from its MP4 header (the movie header box "mvhd"), or
     * from the media retriever when the header cannot be read; 0 when the file cannot be read.
     */
    public static double getDuration(String path) {
        double fromHeader = readMvhdSeconds(path);
        if (fromHeader > 0) {
            return fromHeader;
        }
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

    /** Walks the top-level boxes to moov, then its children to mvhd: duration / timescale. */
    private static double readMvhdSeconds(String path) {
        if (path == null) {
            return 0;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "r");
            long end = raf.length();
            long pos = 0;
            while (pos + 8 <= end) {
                raf.seek(pos);
                long size = raf.readInt() & 0xffffffffL;
                int type = raf.readInt();
                int header = 8;
                if (size == 1) {
                    size = raf.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (size < header) {
                    return 0;
                }
                if (type == 0x6d6f6f76) { // moov: look into its children
                    pos += header;
                    end = Math.min(end, pos - header + size);
                    continue;
                }
                if (type == 0x6d766864) { // mvhd
                    int version = raf.readUnsignedByte();
                    raf.skipBytes(3);
                    long timescale;
                    long duration;
                    if (version == 1) {
                        raf.skipBytes(16);
                        timescale = raf.readInt() & 0xffffffffL;
                        duration = raf.readLong();
                    } else {
                        raf.skipBytes(8);
                        timescale = raf.readInt() & 0xffffffffL;
                        duration = raf.readInt() & 0xffffffffL;
                    }
                    return timescale > 0 ? (double) duration / timescale : 0;
                }
                pos += size;
            }
        } catch (Exception e) {
            Log.e(TAG, "mvhd " + path + " : " + e.toString());
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
        return 0;
    }

    /**
     * Copies the part of src from startMs to endMs into dst (a new MP4). True when at least one
     * sample was written; dst is deleted otherwise. A dst that exists already (the source itself,
     * say) is neither written nor deleted.
     */
    public static boolean clip(String src, String dst, long startMs, long endMs) {
        return copy(new String[]{src}, dst, startMs * 1000, endMs * 1000);
    }

    /** Appends the clips, in order, into dst (a new MP4). They must have the same tracks. */
    public static boolean merge(List<String> srcs, String dst) {
        return copy(srcs.toArray(new String[srcs.size()]), dst, 0, Long.MAX_VALUE);
    }

    @SuppressLint("WrongConstant")
    private static boolean copy(String[] srcs, String dst, long startUs, long endUs) {
        if (srcs.length == 0 || endUs <= startUs || new File(dst).exists()) {
            return false;
        }
        MediaMuxer muxer = null;
        boolean started = false;
        boolean written = false;
        int[] muxTracks = null;
        long offsetUs = 0;
        try {
            new File(dst).getParentFile().mkdirs();
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (String src : srcs) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(src);
                    int count = extractor.getTrackCount();
                    if (!started) {
                        muxTracks = new int[count];
                        for (int i = 0; i < count; i++) {
                            muxTracks[i] = muxer.addTrack(extractor.getTrackFormat(i));
                        }
                        muxer.start();
                        started = true;
                    }
                    long lastUs = 0;
                    for (int i = 0; i < count && i < muxTracks.length; i++) {
                        extractor.selectTrack(i);
                    }
                    if (startUs > 0) {
                        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    }
                    long firstUs = -1;
                    while (true) {
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            break;
                        }
                        long timeUs = extractor.getSampleTime();
                        if (timeUs > endUs) {
                            break;
                        }
                        if (firstUs < 0) {
                            firstUs = timeUs;
                        }
                        int track = extractor.getSampleTrackIndex();
                        info.offset = 0;
                        info.size = size;
                        info.presentationTimeUs = offsetUs + timeUs - firstUs;
                        info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        if (track >= 0 && track < muxTracks.length) {
                            muxer.writeSampleData(muxTracks[track], buffer, info);
                            written = true;
                        }
                        lastUs = Math.max(lastUs, info.presentationTimeUs);
                        extractor.advance();
                    }
                    offsetUs = lastUs + 33000;
                } finally {
                    extractor.release();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "copy to " + dst + " : " + e.toString());
            written = false;
        } finally {
            if (muxer != null) {
                try {
                    if (started) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (Exception e) {
                    Log.e(TAG, "muxer : " + e.toString());
                    written = false;
                }
            }
        }
        if (!written) {
            new File(dst).delete();
        }
        return written;
    }
}
