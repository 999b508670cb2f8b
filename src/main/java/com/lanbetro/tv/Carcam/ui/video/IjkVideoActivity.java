/*
 * Full-screen live view of the camera's stream. onCreate only wires views and the player
 * listeners; playback begins in onResume and is torn down in onPause, so each return to the page
 * opens the stream from the start. A spinner shows until the first frame is drawn or an error ends
 * playback, and the play/pause button's icon follows the player's state.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;

import org.videolan.libvlc.VLCApplication;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

/**
 * The live player that MeHomeService.startDefault opens: plays the camera's live stream (the
 * intent's "liveUrl", else http://<camera ip>/livesubstream.h264) with a spinner until the first
 * frame, a play/pause button and back.
 */
public class IjkVideoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "IjkVideoActivity";
    private IjkVideoView videoView;
    private ProgressBar progress;
    private TextView tv_resolution;
    private ImageView btnPlayPause;
    private String liveUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar has to be removed before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ijkvideo);
        videoView = findViewById(R.id.video_view);
        progress = findViewById(R.id.progress);
        tv_resolution = findViewById(R.id.tv_resolution);
        btnPlayPause = findViewById(R.id.video_player_playpause);
        findViewById(R.id.back).setOnClickListener(this);
        btnPlayPause.setOnClickListener(this);

        liveUrl = getIntent().getStringExtra("liveUrl");
        if (StringUtil.isEmpty(liveUrl)) {
            // With no URL passed in, the stream address is built from the camera IP held by the
            // application object.
            liveUrl = "http://" + VLCApplication.getInstrance().ip + "/livesubstream.h264";
        }
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Only the first-frame event hides the spinner and sets the live label; other info
                // events pass through unchanged.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    progress.setVisibility(View.GONE);
                    tv_resolution.setText("直播中");
                }
                return false;
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Log.e(TAG, "播放失败 " + mp.getDataSource() + " : " + extra);
                progress.setVisibility(View.GONE);
                tv_resolution.setText("");
                Toast.makeText(IjkVideoActivity.this, "播放失败，请检查记录仪连接", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled here, after the spinner is hidden and
                // the label cleared.
                return true;
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // At the end of the stream the button shows play again, so the next tap calls
                // start.
                btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        progress.setVisibility(View.VISIBLE);
        // The path is set on every resume because onPause released the player; the button is reset
        // to the pause icon to match.
        videoView.setVideoPath(liveUrl);
        videoView.start();
        btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
    }

    @Override
    protected void onPause() {
        // Pause, stop and release run before the superclass call so the stream connection is
        // closed whenever the page leaves the foreground.
        videoView.pause();
        videoView.stopPlayback();
        videoView.release(true);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.video_player_playpause:
                if (videoView.isPlaying()) videoView.pause(); else videoView.start();
                // The icon is read from isPlaying after the toggle, so it shows the state the
                // player actually reached.
                btnPlayPause.setImageResource(videoView.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                break;
        }
    }
}
