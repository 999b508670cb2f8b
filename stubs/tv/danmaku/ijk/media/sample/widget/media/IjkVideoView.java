// Stand-in for ijkplayer sample's IjkVideoView (no registry serves it): compile-level; a plain FrameLayout that keeps the player state in fields and renders nothing.
package tv.danmaku.ijk.media.sample.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkVideoView extends FrameLayout {
    private IjkMediaPlayer mMediaPlayer = new IjkMediaPlayer();
    private String path;
    private boolean playing;
    private int position;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        this.path = path;
        this.position = 0;
        mMediaPlayer.setDataSource(path);
    }

    public void start() {
        if (path != null) {
            playing = true;
        }
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(int msec) {
        position = msec;
    }

    public int getCurrentPosition() {
        return position;
    }

    /** Unknown (0): nothing is decoded. */
    public int getDuration() {
        return 0;
    }

    public void stopPlayback() {
        playing = false;
        position = 0;
    }

    public void release(boolean clearTargetState) {
        playing = false;
        if (clearTargetState) {
            path = null;
        }
    }

    public void stopBackgroundPlay() {
    }

    public IMediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    /** Writes the current frame to path; false, as there is no frame. */
    public boolean captureBitmap(String path) {
        return false;
    }

    public ITrackInfo[] getTrackInfo() {
        return new ITrackInfo[0];
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }
}
