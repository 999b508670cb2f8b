/*
 * Wraps an IjkVideoView with a preview image, a play/pause button and a seek bar, and drives them
 * with a state code in playStatus: 0 for idle or finished, 1 for playing, 2 for paused. A click on
 * the button starts, pauses or resumes according to that code, loading the path from setPath only
 * when the code is 0. When the player reports the first rendered frame, the handler swaps the
 * preview for the video. It then starts a thread that every 100 ms posts the play position, as a
 * percentage, back to the UI thread for the seek bar.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

public class VideoPlayView extends RelativeLayout {
    private Context mContext;
    IjkVideoView videoView;
    SeekBar seekBar;
    ImageView preview;
    ImageView play_icon;
    /**
     * Duration in milliseconds, read once rendering starts; it is the divisor for the progress
     * percentage in the polling thread.
     */
    public int time;
    private String imgUrl;
    private String path;
    private View v;
    /**
     * Last position as a whole percent of time, written by the polling thread and read by run on
     * the UI thread; for example 15000 ms into 60000 ms gives 25.
     */
    public int mainProgress;

    public int getPlayStatus() {
        return playStatus;
    }

    /**
     * Read by the polling thread on every tick: 2 freezes its countdown and 0 ends its loop.
     */
    public int playStatus = 0;
    public long sec = 0;
    /**
     * Stores the URL and, if the preview has been found, loads it through the shared ImageLoader
     * with options from ImageOptionUtils.getNoCacheOption.
     */
    public void setImgUrl(String url){
        this.imgUrl = url;
        if(preview!=null){
            ImageLoader.getInstance().displayImage(url,preview,
                    ImageOptionUtils.getNoCacheOption(R.drawable.defalut_square_list));
        }
    }
    public String getImgUrl(){
        return this.imgUrl;
    }
    /**
     * Only stored; the player receives it on the next click made while playStatus is 0, so a new
     * path does not replace one that is playing or paused.
     */
    public void setPath(String path) {
        this.path = path;
        Log.d("zwh","设置的播放地址："+path);
    }

    public String getPath() {
        return path;
    }

    public VideoPlayView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    /**
     * Every constructor calls this. Inflating with this view as root attaches the layout as a
     * child, so the lookups below find its views.
     */
    public void init() {
        v = inflate(mContext, R.layout.view_play_view, this);
        play_icon= v.findViewById(R.id.playBtn);
        preview= v.findViewById(R.id.previreImg);
        videoView= v.findViewById(R.id.video_view);
        seekBar= v.findViewById(R.id.seekbar);
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                Log.d("zwh","oninfo");
                switch (what) {
                    // The first rendered frame, not the start call, switches the UI to the playing
                    // look, through message 2 to the handler.
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        handler.sendEmptyMessage(2);
                        break;
                }
                return false;
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Log.d("zwh","完成");
                // Back to 0 so the next click reloads the path and plays from the start instead of
                // resuming.
                playStatus = 0;
                play_icon.setImageResource(R.drawable.gplaybtn_big);
                play_icon.setVisibility(View.VISIBLE);
                preview.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.GONE);
            }
        });
        play_icon.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoView.isPlaying()) {
                videoView.pause();
                play_icon.setImageResource(R.drawable.gplaybtn_big);
                playStatus = 2;
            }
            else {
                // Checked before the 0 case, and setting 1 here keeps that case from also running.
                // A click while status is 1 but the player is not yet playing, such as before
                // rendering starts, does nothing.
                if(playStatus==2){
                    playStatus = 1;
                    videoView.start();
                    play_icon.setImageResource(R.drawable.video_pause_big);
                }
                if(playStatus==0){
                    Log.d("zwh","播放的地址是："+getPath());
                    videoView.setVideoPath(getPath());
                    videoView.start();
                    playStatus = 1;
                }
            }
        }
    });
    }

    /**
     * Pauses only while playing and keeps the position, so a later click resumes through the
     * status 2 branch.
     */
    public void Stop(){
        if (videoView.isPlaying()) {
            videoView.pause();
            play_icon.setImageResource(R.drawable.gplaybtn_big);
            playStatus = 2;
        }
    }
    /**
     * Status goes to 0 first, so the polling loop ends at its next check and the next click sets
     * the path again.
     */
    public void Release(){
        playStatus = 0;
        videoView.pause();
        videoView.stopPlayback();
        videoView.release(true);
    }
    /**
     * Runs on the UI thread when the polling thread posts it, forwarding the current mainProgress
     * as message 4 in arg2.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            Message msg=new Message();
            msg.arg2=mainProgress;
            msg.what=4;
            handler.sendMessage(msg);
        }
    };
    /**
     * The no-argument constructor binds it to the looper of the thread that constructs the view.
     */
    Handler handler = new Handler() {//因为消息队列都是在UI线程中处理，所以不需要进行处理就直接在这显示
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    seekBar.setProgress(msg.arg2);// seekbar的显示
                    break;
                case 2:
                    seekBar.setVisibility(VISIBLE);
                    playStatus = 1;
                    play_icon.setImageResource(R.drawable.video_pause_big);
                    preview.setVisibility(GONE);
                    // Read here, after the first frame, when the player can report the duration;
                    // both fields get the same value.
                    time= videoView.getDuration();
                    sec=videoView.getDuration();
                    // Polls off the UI thread so the sleep cannot block it; a new thread starts
                    // each time message 2 is handled.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The budget starts at the duration and drops 100 per unpaused 100 ms
                            // tick. For example, 30000 ms gives 300 ticks. While paused it does
                            // not drop, so polling continues. Completion and Release (status 0)
                            // end it.
                            int size= (int) sec;
                            int pp;
                            do {
                                Message msg=new Message();
                                pp = (int) (100*(1-((double)(size)/10000)));
                                msg.arg1=pp;
                                // Computed in double and then truncated; if time is 0 the division
                                // gives NaN or infinity, which the int cast turns into 0 or
                                // Integer.MAX_VALUE.
                                mainProgress = (int) ((double)(videoView.getCurrentPosition()) / (double)(time) * 100);//主要是获取当前时间
                                msg.arg2=mainProgress;
                                msg.what=4;
                                try {
                                    // Paces the loop at one tick per 100 ms; an interrupt is only
                                    // logged and the loop goes on.
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if(playStatus!=2){
                                    // Hands the value to the UI thread; run reads mainProgress
                                    // when it executes, not when it is posted.
                                    handler.postDelayed(run, 0);//不停的发消息
                                    size-=100;//时间还有size
                                    if (size<=0) {
                                        msg.arg1=0;
                                        handler.sendEmptyMessage(6);
                                    }
                                }
                            } while (size> 0 && playStatus != 0);
                        }
                    }).start();
                    break;
            }
        }
    };
}
