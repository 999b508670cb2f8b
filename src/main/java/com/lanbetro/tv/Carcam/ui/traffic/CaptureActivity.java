/*
 * Lets the user pick a frame of a video with a seek bar and saves it as a JPEG. initData reads
 * "num" and "videourl" from the intent, then a background thread grabs a preview frame and writes
 * evenly spaced thumbnails. Moving the bar stores the target time in ctime through handler message
 * 0. Releasing it seeks the video view and runs an ffmpeg command on another thread that writes
 * <Mp4_Cut_path>/<num>.jpg, which message 4 then displays. Messages 2 and 3 fill the thumbnail
 * list and preview on the main thread. FFmpegNativeHelper is set up in initData and released in
 * onDestroy.
 */
package com.lanbetro.tv.Carcam.ui.traffic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dxjia.ffmpeg.library.FFmpegNativeHelper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.ui.preview.activity_img_preview;
import com.lanbetro.tv.Carcam.ui.video.ThumbAdapter;
import com.lanbetro.tv.Carcam.ui.view.NoScrollListView;
import com.lanbetro.tv.Carcam.ui.view.dialog.ProgressDialg;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

//截图
public class CaptureActivity extends BaseActivity {
    @BindView(id = R.id.video_view)
    IjkVideoView video_view;
    @BindView(id = R.id.rightTvBtn)
    RelativeLayout rightTvBtn;
    @BindView(id = R.id.right_text)
    TextView rightTv;
    /**
     * 截图文件的编号
     */
    public int num;
    private GoogleApiClient client;

    @BindView(id = R.id.secSeekbar)
    SeekBar secSeekbar;
    @BindView(id = R.id.time)
    TextView timetv;
    @BindView(id = R.id.preview)
    ImageView preview;
    @BindView(id = R.id.imagsList)
    NoScrollListView listView;
    ProgressDialg progressDialg;
    @BindView(id = R.id.titleTv)
    TextView title;
    /**
     * Written by the background thread in getKeyFrame and read on the main thread in handler case
     * 3.
     */
    Bitmap previewBitmap;
    /**
     * 当前seek当前播放的时间
     */
    private int ctime;
    ThumbAdapter adapter;
    /**
     * 当前播放的视频总的时长
     */
    String totalTime;
    /**
     * 视频的url链接
     */
    String videourl;
    /**
     * Created with the activity on the main thread, so handleMessage runs there. Background
     * threads post to it instead of touching views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ctime = msg.arg1;
                    break;
                case 2:
                    // getKeyFramesTosdCard replaces imsgs with a new list, so the new list has to
                    // be handed to the adapter, which still holds the old empty one.
                    timetv.setText(DateUtil.getTimemmss(totalTime));
                    adapter.setSquareEntities(imsgs);
                    adapter.notifyDataSetChanged();
                    if (null != progressDialg && progressDialg.isShowing()) {
                        progressDialg.dismiss();
                    }
                    break;
                case 3:
                    if (previewBitmap != null) {
                        preview.setImageBitmap(previewBitmap);
                    }
                    break;
                // Skipped once the activity is finishing. Both image caches are cleared because
                // every capture reuses the same path, and a cached copy would show the previous
                // frame.
                case 4:
                    if (!isFinishing()) {
                        if (progressDialg.isShowing()) {
                            progressDialg.dismiss();
                        }
                        String outFile = new StringBuilder().append(Constant.z_constant.Mp4_Cut_path).append("/").append(num).append(".jpg").toString();

                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                        // The tag keeps the file path so that onClick opens this capture.
                        preview.setTag(outFile);
                        ImageLoader.getInstance().displayImage("file://" + outFile, preview, ImageOptionUtils.getf1OptionNoLoadandOril(R.color.black));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.capture_activity);
    }

    @Override
    public void initData() {
        super.initData();
        // Must come before any runCommand; it is paired with uninit in onDestroy.
        FFmpegNativeHelper.init();
        // progressDialg is null on the first call, so the else branch creates the dialog.
        if (progressDialg != null) {
            progressDialg.setTitle("加载中...");
            progressDialg.show();
        } else {
            progressDialg = new ProgressDialg(this, "加载中...");
            progressDialg.show();
        }
        // Defaults to -1 when the extra is missing, which gives the file name -1.jpg.
        num = this.getIntent().getIntExtra("num", -1);
        videourl = this.getIntent().getStringExtra("videourl");
        title.setText("选择违章截图");
        rightTv.setText("保存");
        rightTv.setTextColor(getResources().getColor(R.color.taobao_black));
        rightTvBtn.setVisibility(View.VISIBLE);
        preview.setOnClickListener(this);

        rightTvBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Toast.makeText(CaptureActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                // Result code 3 carries no intent data; the image is whatever the last capture
                // wrote to the num-based path.
                CaptureActivity.this.setResult(3);
                finish();
            }
        });

        secSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Treats progress as a percentage of totalTime in milliseconds: progress 25 with
                // totalTime "80000" gives 0.25 * 80000 = 20000 ms.
                double p = progress;
                double current = p / 100 * Double.parseDouble(totalTime);
                int ctime = (int) current;
                // case 0 only reads arg1; arg2 carries the raw progress.
                Message msg = new Message();
                msg.arg1 = ctime;
                msg.arg2 = progress;
                msg.what = 0;
                handler.sendMessage(msg);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
// 此处是视频快进
                if (progressDialg != null) {
                    progressDialg.setTitle("截图中...");
                    progressDialg.show();
                } else {
                    progressDialg = new ProgressDialg(CaptureActivity.this, "截图中...");
                    progressDialg.show();
                }
                // Multiplying before dividing in long keeps precision: duration 60000 ms, progress
                // 30 and max 100 give 60000 * 30 / 100 = 18000 ms.
                long dest = seekBar.getProgress();
                long mMax = video_view.getDuration();
                long sMax = secSeekbar.getMax();
                video_view.seekTo((int) (mMax * dest / sMax));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //截图出来
                        String outFile = new StringBuilder().append(Constant.z_constant.Mp4_Cut_path).append("/").append(num).append(".jpg").toString();
                        // ctime holds the value from the last onProgressChanged before the
                        // release.
                        Log.d("lkp", "获取的时间" + DateUtil.getTimeHHmmss(ctime + ""));
                        String time = DateUtil.getTimeHHmmss(ctime + "");
                        // The command is split on whitespace, so a url containing whitespace would
                        // break it apart. In that case, or when videourl is null, no command runs,
                        // but message 4 still shows whatever file exists at the path. -ss before
                        // -i seeks the input, and -y overwrites the single image2 output.
                        if (videourl != null && !hasWhitespace(videourl)) {
                            String result = FFmpegNativeHelper.runCommand("ffmpeg -ss " + time + " -i " + videourl + " -f image2 -y " + outFile);
                            Log.d("lkp", result);
                        }
                        // The 500 ms delay comes before the result is displayed.
                        handler.sendEmptyMessageDelayed(4, 500);
                        Log.d("lkp", "更新ui-----------------------------------------");
                    }
                }).start();
            }
        });

        // Starts with the still-empty list; the list view is disabled, so thumbnails cannot be
        // tapped.
        adapter = new ThumbAdapter(this, imsgs);
        listView.setAdapter(adapter);
        listView.setEnabled(false);

        //获取视频图片预览
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getKeyFrame catches its own failures, while getKeyFramesTosdCard throws when the
                // source cannot be opened or the duration is null.
                getKeyFrame(videourl, 1000);
                // A clip that cannot be opened, or has no duration, gives no thumbnails.
                try {
                    getKeyFramesTosdCard(videourl);
                } catch (RuntimeException ex) {
                }
                // Always sent, so the loading dialog is dismissed even when no thumbnails were
                // made.
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * 命令行参数以空白分隔，参数中不能含有空白
     */
    private static boolean hasWhitespace(String s) {
        // Checks each character with Character.isWhitespace; an empty string returns false.
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获得关键帧
     */
    public void getKeyFrame(String filePath, long time) {
        // time is in microseconds, so 1000 is one millisecond into the video. On any failure
        // previewBitmap is left unchanged and message 3 is not sent; release in finally frees the
        // retriever on both paths.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            previewBitmap = retriever.getFrameAtTime(time);
            handler.sendEmptyMessage(3);
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
            }
        }
    }

    List<String> imsgs = new ArrayList<>();

    public void getKeyFramesTosdCard(String dataPath) {
        // A fresh list, which handler case 2 then hands to the adapter.
        imsgs = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(dataPath);
        Bitmap bitmap = null;
        // The duration is returned as a string of milliseconds.
        totalTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        Log.d("lkp", "\u65f6\u95f4\u662f\u591a\u5c111111111-----" + totalTime);
        Log.d("lkp", "视频时间毫秒数=" + totalTime + "转换之后=" + DateUtil.getTimemmss(totalTime));

        // Integer.valueOf throws on a null duration; the caller catches that as a
        // RuntimeException.
        int seconds = Integer.valueOf(totalTime) / 1000;
        // 视频不足10秒时每秒取一帧
        int meige = Math.max(1, seconds / 10);
        for (int i = 1; i <= seconds; i++) {
            if (i % meige == 0) {
                // Seconds become microseconds; OPTION_CLOSEST_SYNC returns the sync frame nearest
                // that time.
                bitmap = retriever.getFrameAtTime(i * 1000 * 1000,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // Files are named by the second they were taken at and overwrite the ones from
                // earlier clips.
                String path = Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER + i + ".jpg";
                try (FileOutputStream fos = new FileOutputStream(path)) {
                    // JPEG quality 30 keeps the thumbnails small. Write errors are printed and the
                    // loop goes on.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imsgs.add(path);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.preview:
                // Opens activity_img_preview with a Data item under the key "item", whose url is a
                // file path.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                Data item = new Data();
                // The capture, once taken, is what the preview shows.
                item.setUrl("file://" + (preview.getTag() != null ? preview.getTag() : Constant.z_constant.temp_path + "/v_thumb.jpg"));
                bundle.putSerializable("item", item);
                intent.putExtras(bundle);
                intent.setClass(this, activity_img_preview.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what FFmpegNativeHelper.init set up in initData.
        FFmpegNativeHelper.uninit();
    }
}
