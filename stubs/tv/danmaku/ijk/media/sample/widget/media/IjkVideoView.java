// Stand-in for ijkplayer sample's IjkVideoView (no registry serves it), with the two members this
// app adds (getmMediaPlayer, captureBitmap): a plain view over the stand-in IjkMediaPlayer, which
// opens the source, reports rendering start, completion and errors, and keeps position and
// duration; nothing is decoded or drawn. captureBitmap writes a plain frame picture.
package tv.danmaku.ijk.media.sample.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkVideoView extends FrameLayout {
    private final IjkMediaPlayer mMediaPlayer = new IjkMediaPlayer();
    private String path;
    private boolean opened;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the source at once; start() plays it. */
    public void setVideoPath(String path) {
        this.path = path;
        open();
    }

    private void open() {
        mMediaPlayer.reset();
        mMediaPlayer.setDataSource(path);
        mMediaPlayer.prepareAsync();
        opened = true;
    }

    public void start() {
        if (path == null) {
            return;
        }
        if (!opened) {
            open();
        }
        mMediaPlayer.start();
    }

    public void pause() {
        mMediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        mMediaPlayer.seekTo(msec);
    }

    public int getCurrentPosition() {
        return (int) mMediaPlayer.getCurrentPosition();
    }

    /** The duration in ms; 0 for a live stream or while unknown. */
    public int getDuration() {
        return (int) mMediaPlayer.getDuration();
    }

    public void stopPlayback() {
        mMediaPlayer.stop();
        opened = false;
    }

    public void release(boolean clearTargetState) {
        mMediaPlayer.release();
        opened = false;
    }

    public void stopBackgroundPlay() {
    }

    public IMediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    /** Writes the current frame (a plain picture of the view's size) to path; false before rendering. */
    public boolean captureBitmap(String path) {
        if (!mMediaPlayer.isRendering()) {
            return false;
        }
        int w = getWidth() > 0 ? getWidth() : 640;
        int h = getHeight() > 0 ? getHeight() : 360;
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return frame.compress(format, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            frame.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** One video track once the source is open. */
    public ITrackInfo[] getTrackInfo() {
        if (!mMediaPlayer.isRendering()) {
            return new ITrackInfo[0];
        }
        final String info = "VIDEO, " + mMediaPlayer.getContainer();
        return new ITrackInfo[]{new ITrackInfo() {
            @Override
            public String getInfoInline() {
                return info;
            }
        }};
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mMediaPlayer.setOnCompletionListener(l);
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mMediaPlayer.setOnInfoListener(l);
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mMediaPlayer.setOnErrorListener(l);
    }
}
