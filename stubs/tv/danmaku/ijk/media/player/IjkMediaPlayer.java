// Stand-in for ijkplayer's IjkMediaPlayer (no registry serves it): a plain player that decodes
// nothing. It opens its source (an http URL, a file:// URL or a path) on a background thread and
// reads it through, reports rendering start, completion and errors to its listeners on the main
// thread, and keeps the position (the time played) and the duration (from an MP4's mvhd box;
// 0 for a live stream). Only the members this app's player views call.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays nothing: prepareAsync starts a daemon thread that opens the source, tells an MP4 (an ftyp
 * box at bytes 4 to 7) from any other stream, takes an MP4's duration from its mvhd box and then
 * drains the stream. Results reach the main thread as posted runnables, each dropped once a reset
 * has bumped generation. The position is the uptime elapsed since rendering or playing began, and
 * completion fires from a timer set for the time left, or at the end of the stream when no
 * duration is known.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_ERROR_IO = -1004;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String dataSource;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;

    /** Bumped by every reset, so the reports of an older opening are dropped. */
    private volatile int generation;
    private volatile InputStream openStream;
    private boolean rendering;
    private boolean ended;
    private boolean completed;
    private boolean playing;
    private String container = "";
    private long durationMs;
    private long positionMs;
    private long playingSince;

    private final Runnable completionCheck = new Runnable() {
        @Override
        public void run() {
            checkCompletion();
        }
    };

    public IjkMediaPlayer() {
    }

    /** No native libraries to load in this stand-in. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /**
     * The body is empty, so no profiling takes place, while ijkplayer declares this as a native
     * method.
     */
    public static void native_profileBegin(String libName) {
    }

    public void setDataSource(String path) {
        this.dataSource = path;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Both values are only stored and never read, so unlike ijkplayer the volume of the output
        // never changes.
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    /** Opens the data source on a background thread. */
    public void prepareAsync() {
        final int gen = ++generation;
        final String source = dataSource;
        Thread opener = new Thread("IjkMediaPlayer-open") {
            @Override
            public void run() {
                readSource(gen, source);
            }
        };
        opener.setDaemon(true);
        opener.start();
    }

    public void start() {
        if (completed) {
            completed = false;
            positionMs = 0;
        }
        if (!playing) {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            scheduleCompletionCheck();
        }
    }

    public void pause() {
        if (playing) {
            positionMs = getCurrentPosition();
            playing = false;
            main.removeCallbacks(completionCheck);
        }
    }

    /** Stops and closes the source; the data source is kept. */
    public void stop() {
        pause();
        reset();
    }

    /** Closes the source and forgets the opening; the data source is kept until the next one. */
    public void reset() {
        generation++;
        main.removeCallbacks(completionCheck);
        closeStream();
        playing = false;
        rendering = false;
        ended = false;
        completed = false;
        durationMs = 0;
        positionMs = 0;
        container = "";
    }

    public void release() {
        reset();
    }

    public boolean isPlaying() {
        return playing && !completed;
    }

    public void seekTo(long msec) {
        long to = Math.max(0, msec);
        if (durationMs > 0) {
            to = Math.min(to, durationMs);
        }
        positionMs = to;
        if (playing) {
            playingSince = SystemClock.uptimeMillis();
            scheduleCompletionCheck();
        }
    }

    public long getCurrentPosition() {
        long pos = positionMs;
        if (playing && rendering) {
            pos += SystemClock.uptimeMillis() - playingSince;
        }
        return durationMs > 0 ? Math.min(pos, durationMs) : pos;
    }

    public long getDuration() {
        return durationMs;
    }

    /** True once the first data of the source has been read. */
    public boolean isRendering() {
        return rendering;
    }

    /** "mp4" or "h264" once the source is open, else empty. */
    public String getContainer() {
        return container;
    }

    private void readSource(final int gen, String source) {
        InputStream in = null;
        try {
            if (source == null || source.length() == 0) {
                throw new IOException("no data source");
            }
            if (source.startsWith("http://") || source.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    postError(gen, code);
                    return;
                }
                in = conn.getInputStream();
            } else {
                String path = source.startsWith("file://") ? source.substring("file://".length()) : source;
                in = new FileInputStream(new File(path));
            }
            openStream = in;
            DataInputStream data = new DataInputStream(in);
            byte[] head = new byte[8];
            data.readFully(head);
            final boolean mp4 = head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p';
            final long duration = mp4 ? readMp4Duration(data, head) : 0;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (gen != generation) {
                        return;
                    }
                    container = mp4 ? "mp4" : "h264";
                    durationMs = duration;
                    rendering = true;
                    playingSince = SystemClock.uptimeMillis();
                    if (onInfoListener != null) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                    scheduleCompletionCheck();
                }
            });
            byte[] buf = new byte[8192];
            while (gen == generation && in.read(buf) >= 0) {
                // the data is only read through; nothing is decoded
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (gen == generation) {
                        ended = true;
                        checkCompletion();
                    }
                }
            });
        } catch (IOException e) {
            if (gen == generation) {
                postError(gen, MEDIA_ERROR_IO);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Walks the MP4 boxes after the first (whose 8-byte head is given) up to moov/mvhd. */
    private static long readMp4Duration(DataInputStream data, byte[] firstHead) throws IOException {
        long size = readUInt32(firstHead, 0);
        try {
            skipFully(data, size - 8);
            while (true) {
                long boxSize = data.readInt() & 0xffffffffL;
                String type = readType(data);
                long headLen = 8;
                if (boxSize == 1) {
                    boxSize = data.readLong();
                    headLen = 16;
                }
                if (type.equals("moov")) {
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = data.readUnsignedByte();
                    skipFully(data, 3);
                    long timescale;
                    long duration;
                    if (version == 1) {
                        skipFully(data, 16);
                        timescale = data.readInt() & 0xffffffffL;
                        duration = data.readLong();
                    } else {
                        skipFully(data, 8);
                        timescale = data.readInt() & 0xffffffffL;
                        duration = data.readInt() & 0xffffffffL;
                    }
                    return timescale > 0 ? duration * 1000 / timescale : 0;
                }
                if (boxSize < headLen) {
                    return 0;
                }
                skipFully(data, boxSize - headLen);
            }
        } catch (EOFException e) {
            return 0;
        }
    }

    private static long readUInt32(byte[] b, int off) {
        return ((b[off] & 0xffL) << 24) | ((b[off + 1] & 0xffL) << 16) | ((b[off + 2] & 0xffL) << 8) | (b[off + 3] & 0xffL);
    }

    private static String readType(DataInputStream data) throws IOException {
        byte[] t = new byte[4];
        data.readFully(t);
        return new String(t, "ISO-8859-1");
    }

    private static void skipFully(DataInputStream data, long n) throws IOException {
        while (n > 0) {
            long skipped = data.skip(n);
            if (skipped <= 0) {
                if (data.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }

    private void postError(final int gen, final int extra) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation) {
                    return;
                }
                playing = false;
                if (onErrorListener != null) {
                    onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, extra);
                }
            }
        });
    }

    private void scheduleCompletionCheck() {
        main.removeCallbacks(completionCheck);
        if (playing && rendering && durationMs > 0) {
            main.postDelayed(completionCheck, Math.max(0, durationMs - getCurrentPosition()));
        } else if (playing && rendering && ended) {
            main.post(completionCheck);
        }
    }

    /** Completes when a timed source has played its duration, or an untimed one has ended. */
    private void checkCompletion() {
        if (completed || !playing || !rendering) {
            return;
        }
        boolean done = durationMs > 0 ? getCurrentPosition() >= durationMs : ended;
        if (!done) {
            scheduleCompletionCheck();
            return;
        }
        positionMs = getCurrentPosition();
        completed = true;
        playing = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    private void closeStream() {
        final InputStream in = openStream;
        openStream = null;
        if (in != null) {
            new Thread("IjkMediaPlayer-close") {
                @Override
                public void run() {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }.start();
        }
    }
}
