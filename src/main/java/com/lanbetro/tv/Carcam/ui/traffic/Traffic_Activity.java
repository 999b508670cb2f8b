/*
 * Takes a recorded video and turns it into a traffic-violation report with three screenshots.
 * initData reads the video path, address and GPS from the launching intent and wires the views. It
 * also starts a worker thread that pulls a preview frame and the video's duration. The seek bar
 * then picks a time, and each capture runs ffmpeg on a worker thread to write one of three
 * numbered JPEG screenshots. Worker threads report back by sending message codes to the
 * main-thread handler, and they share num, ctime, Totaltime and uploadImgs with it. configBtn
 * moves from the screenshot stage to plate entry and then opens Traffic_Type_Activity with the
 * images; getQiNiuToken uploads the video and screenshots one by one to Qiniu, posts the report
 * and closes the screen.
 */
package com.lanbetro.tv.Carcam.ui.traffic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dxjia.ffmpeg.library.FFmpegNativeHelper;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DateTimePickDialogUtil;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.preview.activity_img_preview;
import com.lanbetro.tv.Carcam.ui.share.pojo.QiNiuEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.TokenResult;
import com.lanbetro.tv.Carcam.ui.view.dialog.ProgressDialg;
import com.lanbetro.tv.Carcam.ui.view.dialog.SelCityDialog;
import com.lanbetro.tv.Carcam.ui.view.tagview.PictureTagLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.storage.UpCompletionHandler;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

/**
 * Acts as the click listener for most of its views, with onClick dispatching by view id. It is
 * also the SelCityDialog listener, and the chosen text becomes the prefix of the plate number.
 */
public class Traffic_Activity extends BaseActivity implements SelCityDialog.OnResultListener {

    /**
     * Thumbnails for screenshot slots 1, 2 and 3. Clicking one selects that slot and, once the
     * slot holds a capture, opens it in the image preview screen.
     */
    @BindView(id = R.id.myvideo1)
    ImageView myvideo1;
    @BindView(id = R.id.myvideo2)
    ImageView myvideo2;
    @BindView(id = R.id.myvideo3)
    ImageView myvideo3;
    @BindView(id = R.id.right_text)
    TextView rightTv;
    @BindView(id = R.id.titleTv)
    TextView title;
    @BindView(id = R.id.rightTvBtn)
    RelativeLayout rightTvBtn;
    @BindView(id = R.id.selTypeTv)
    TextView selTypeTv;
    @BindView(id = R.id.smalltype)
    TextView smalltype;
    @BindView(id = R.id.bigtype)
    TextView bigtype;

    /**
     * Each of these returns the screen from plate entry to the screenshot stage, so screenshots
     * can be retaken.
     */
    @BindView(id = R.id.xiugai1)
    TextView xiugai1;
    @BindView(id = R.id.xiugai2)
    TextView xiugai2;
    @BindView(id = R.id.xiugai3)
    TextView xiugai3;
    /**
     * Capture control: tapping it grabs the frame at the seek bar position into the selected slot.
     * It is shown in the screenshot stage and hidden in the plate-entry stage.
     */
    @BindView(id = R.id.cutLy)
    private LinearLayout cutLy;

    /**
     * Receives a numbered marker above the seek bar at each capture position.
     */
    @BindView(id = R.id.tagView)
    PictureTagLayout tagView;
    /**
     * Chooses the capture time. The listener in initData reads its progress as a percentage of
     * Totaltime; the capture branch of onClick scales it by getMax instead.
     */
    @BindView(id = R.id.secSeekbar)
    SeekBar secSeekbar;
    /**
     * Shows the report time. It starts as the video file's modification time and can be changed
     * with the date-time picker; its text is what the report sends as the time.
     */
    @BindView(id = R.id.timetv)
    TextView timetv;
    /**
     * Player that is seeked to the capture position; its getDuration supplies the full length used
     * for the seek.
     */
    @BindView(id = R.id.video_view)
    IjkVideoView video_view;
    /**
     * Two-stage button whose own text marks the stage; the configBtn branch of onClick compares
     * that text to decide what to do.
     */
    @BindView(id = R.id.configBtn)
    private Button configBtn;

    /**
     * Plate and vehicle-type entry area, shown only in the second stage.
     */
    @BindView(id = R.id.enterInfoLy)
    private LinearLayout enterInfoLy;

    /**
     * Opens the map picker. After a pick it shows the address and carries the GPS string as its
     * tag, which the report reads.
     */
    @BindView(id = R.id.gpstv)
    private TextView gpstv;

    /**
     * Large preview. It shows the key frame first and then the latest capture, whose file path is
     * kept as its tag.
     */
    @BindView(id = R.id.preview)
    ImageView preview;

    /**
     * Plate number input; the text of selBtn is put in front of it wherever a full plate is built.
     */
    @BindView(id = R.id.numEdt)
    TextView numEdt;
    /**
     * Free-text remark, trimmed and sent with the report.
     */
    @BindView(id = R.id.xinqingEdt)
    EditText xinqingEdt;

    /**
     * Shows the text chosen in SelCityDialog; tapping it opens that dialog.
     */
    @BindView(id = R.id.selBtn)
    private TextView selBtn;


    /**
     * Violation type code returned by Traffic_Type_Activity for request code 1. It is null until
     * one is chosen, and the submit listener refuses to start while it is null.
     */
    public String weizType = null;
    /**
     * Display name that comes back with weizType and is shown in selTypeTv.
     */
    public String weizName;
    /**
     * Car type name from the request code 2 result.
     */
    String carTypeString = null;
    /**
     * Set to "1" by the small-vehicle button and "2" by the large-vehicle button, with "1" as the
     * starting value. A request code 2 result replaces it with whatever string comes back, which
     * may be null.
     */
    String carType = "1";
    /**
     * The countdown started by message 1 only moves forward while this is not 2.
     */
    public int playStatus = 0;
    /**
     * Starting value handed to the date-time picker opened from timetv.
     */
    private String initEndDateTime = "2016-8-29  17:44";
    /**
     * Local video path from the "videourl" extra. It feeds the key frame, every ffmpeg capture and
     * the video upload.
     */
    String Url;
    /**
     * One dialog reused for loading, capturing and submitting, each time with a new title.
     */
    ProgressDialg progressDialg;
    int mainProgress;
    /**
     * Capture time in milliseconds. Message 5 sets it on the main thread from the seek bar, and
     * the capture thread reads it.
     */
    private int ctime;

    /**
     * Selected screenshot slot, 1 to 3. It names the output file and decides which thumbnail
     * message 6 fills.
     */
    public int num = 1;
    /**
     * Each flag turns true once message 6 has shown a capture for its slot. configBtn needs all
     * three, and a thumbnail only opens the preview when its flag is set.
     */
    public boolean num1 = false;
    public boolean num2 = false;
    public boolean num3 = false;
    /**
     * Video file name up to its first dot, used as the prefix of every capture file name.
     */
    public String fileName = "";

    /**
     * Codes for handler messages. MESSAGE_STOP_PROGRESS has the value that the literal case 1
     * handles, and the other codes in use are the literals 0 (key frame ready), 5 (seek time) and
     * 6 (capture done).
     */
    private final int MESSAGE_SHARE_SUCCESS = 2;
    private final int MESSAGE_SHARE_FAILERE = 3;
    private final int MESSAGE_STOP_PROGRESS = 1;

    /**
     * Frame from getKeyFrame, written by the worker thread before it sends message 0; it may be
     * null.
     */
    Bitmap keyFrame;
    /**
     * Maps a slot number as text ("1" to "3") to its capture time in milliseconds. A retake
     * overwrites its own key, so the map holds at most three entries; configBtn orders the images
     * by these values.
     */
    private Map<String, Integer> uploadImgs = new HashMap<String, Integer>();
    /**
     * Created while the activity is built on the main thread, so every case below runs on the UI
     * thread, where touching views is allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 closes the loading dialog opened in initData and shows the key frame,
                // unless the activity is already finishing.
                case 0:
                    if (!isFinishing()) {
                        if (progressDialg != null) {
                            if (progressDialg.isShowing())
                                progressDialg.dismiss();
                        }
                        preview.setImageBitmap(keyFrame);
                    }
                    break;
                // Hides the preview and counts down from Totaltime on a new thread.
                case 1:
                    preview.setVisibility(View.GONE);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Totaltime must hold an integer string here; after getKeyFrame it is
                            // the duration in milliseconds.
                            int cTime = Integer.parseInt(Totaltime);
                            while (true) {
                                // For example, cTime 7500 gives t = (1 - 0.75) * 100 = 25.
                                int t = (int) ((1 - cTime / 10000.0) * 100);
                                Message msg = new Message();
                                msg.arg1 = t;
                                msg.arg2 = mainProgress;
                                msg.what = 4;

                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Each pass sleeps 100 ms and, unless playStatus is 2, takes 100
                                // ms off cTime. A value of 3000 therefore ends after about 30
                                // passes, and the last of them sends message 6.
                                if (playStatus != 2) {
                                    handler.postDelayed(run, 0);
                                    cTime = cTime - 100;
                                    if (cTime <= 0) {
                                        msg.arg1 = 0;
                                        handler.sendEmptyMessage(6);
                                    }
                                }
                                if (cTime <= 0) {
                                    break;
                                }
                            }

                        }
                    }).start();
                    break;
                // Shown for every failed step of the token, upload and report chain.
                case MESSAGE_SHARE_FAILERE:
                    Toast.makeText(Traffic_Activity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    break;
                // Stores the seek bar time on the main thread, so the capture thread reads the
                // latest choice.
                case 5:
                    ctime = msg.arg1;
                    break;
                case 6://截图完成
                    if (!Traffic_Activity.this.isFinishing()) {
                        // initData creates progressDialg before any capture can start, so it is
                        // set here.
                        if (progressDialg.isShowing()) {
                            progressDialg.dismiss();
                        }

                        // Same path the capture thread wrote to. Both build it from num, and here
                        // num is read when the message runs.
                        String outFile = Constant.z_constant.Mp4_Cut_path + "/" + fileName + num + ".jpg";
                        // A retake writes to the same file path, so both ImageLoader caches are
                        // cleared; otherwise the old image could be shown instead of the new file.
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                        preview.setTag(outFile);
                        ImageLoader.getInstance().displayImage("file://" + outFile, preview, ImageOptionUtils.getf1OptionNoLoadandOril(R.color.black));
                        // Fills the selected slot's thumbnail and marks it captured. For example,
                        // with num 2 the file fileName + "2.jpg" goes into myvideo2, resized to
                        // 400x200, and num2 becomes true.
                        if (num == 1) {
                            Picasso.with(Traffic_Activity.this).load(new File(Constant.z_constant.Mp4_Cut_path + "/" + fileName + 1 + ".jpg")).resize(400, 200).into(myvideo1);
                            num1 = true;
                        } else if (num == 2) {
                            Picasso.with(Traffic_Activity.this).load(new File(Constant.z_constant.Mp4_Cut_path + "/" + fileName + 2 + ".jpg")).resize(400, 200).into(myvideo2);
                            num2 = true;
                        } else if (num == 3) {
                            Picasso.with(Traffic_Activity.this).load(new File(Constant.z_constant.Mp4_Cut_path + "/" + fileName + 3 + ".jpg")).resize(400, 200).into(myvideo3);
                            num3 = true;
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Posted by the countdown on each pass; it sends a message with code 4 carrying mainProgress.
     */
    private Runnable run = new Runnable() {

        @Override
        public void run() {
            Message msg = new Message();
            msg.arg2 = mainProgress;
            msg.what = 4;
            handler.sendMessage(msg);
        }
    };
    /**
     * Text in milliseconds. initData first sets it to the file's modification time, and
     * getKeyFrame then replaces it with the duration. The seek bar and the countdown both parse
     * it.
     */
    String Totaltime = null;

    @Override
    public void setRootView() {
        setContentView(R.layout.traffic_activity);
    }


    /**
     * Wires the screen from the launching intent and its views. Its last step starts the key-frame
     * thread, whose message 0 closes the loading dialog opened here.
     */
    @Override
    public void initData() {
        super.initData();
        // Initialised here so that runCommand is ready before any capture calls it.
        FFmpegNativeHelper.init();

        //注册事件
        EventBus.getDefault().register(this);

        // Creates the capture folder that both getKeyFrame and ffmpeg write into.
        FileUtils.makeDir(Constant.z_constant.Mp4_Cut_path + "/");
        xiugai1.setOnClickListener(this);
        xiugai2.setOnClickListener(this);
        xiugai3.setOnClickListener(this);

        selBtn.setOnClickListener(this);

        // Shown now and dismissed by message 0 once the key frame is ready.
        progressDialg = new ProgressDialg(Traffic_Activity.this, "加载中...");
        progressDialg.show();
        preferencesUtil = new PreferencesUtil(this);

        configBtn.setOnClickListener(this);
        gpstv.setOnClickListener(this);

        selTypeTv.setOnClickListener(this);

        myvideo1.setOnClickListener(this);
        myvideo2.setOnClickListener(this);
        myvideo3.setOnClickListener(this);

        smalltype.setOnClickListener(this);

        bigtype.setOnClickListener(this);

        //截图
        cutLy.setOnClickListener(this);

        // The title-bar submit button is hidden here; the click listener it gets below is what
        // sends the report.
        rightTvBtn.setVisibility(View.GONE);
        Url = getIntent().getStringExtra("videourl");
        address = getIntent().getStringExtra("address");
        Gps = getIntent().getStringExtra("gps");

        Log.d("zwh", "地址" + address);
        // lastModified gives milliseconds since the epoch, or 0 when the file does not exist.
        File f = new File(Url);
        if (f != null) {
            Totaltime = f.lastModified() + "";
            Log.d("zwh", "修改时间" + Totaltime);
            timetv.setText(DateUtil.getTimeByLong(Totaltime, "yyyy-MM-dd HH:mm:ss"));
            // For example, "clip.mp4" gives "clip" and "a.b.mp4" gives "a"; a name without a dot
            // is used whole.
            if (f.getName().contains(".")) {
                fileName = f.getName().substring(0, f.getName().indexOf("."));
            } else {
                fileName = f.getName();
            }

            Log.d("zwh", "文件名是" + fileName);
        }
        timetv.setOnClickListener(this);

        rightTv.setTextColor(getResources().getColor(R.color.taobao_black));
        rightTv.setText("提交");

        title.setText("违章举报");
        // Checks the plate text, then carType, then weizType. The first missing value shows a
        // toast and stops; if none is missing, the upload chain starts.
        rightTvBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String num = numEdt.getText().toString();
                if (StringUtil.isEmpty(num)) {
                    Toast.makeText(Traffic_Activity.this, "请输入车牌号码", Toast.LENGTH_SHORT).show();
                } else if (carType == null) {
                    Toast.makeText(Traffic_Activity.this, "请选择汽车类型", Toast.LENGTH_SHORT).show();
                } else if (weizType == null) {
                    Toast.makeText(Traffic_Activity.this, "请选择违章类型", Toast.LENGTH_SHORT).show();
                } else {
                    getQiNiuToken();
                }
            }
        });


        secSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                Log.d("zwh", "拖动的进度是" + progress);
                // Treats progress as a percentage of Totaltime. For example, progress 25 with
                // Totaltime "8000" gives 2000.0, so ctime is 2000; it is sent as message 5 so the
                // field is set on the main thread.
                double current = progress / 100.0 * Double.parseDouble(Totaltime);
                int ctime = (int) current;


                Log.d("zwh", ctime + "当前进度=" + current + "-----"
                        + DateUtil.getTimemmss(ctime + "")
                        + "-----当前秒数" + ctime / 1000);
                Message msg = new Message();
                msg.arg1 = ctime;
                msg.arg2 = progress;
                msg.what = 5;
                handler.sendMessage(msg);


            }
        });
        // The key frame is extracted off the main thread and saved as 0.jpg, apart from the
        // numbered captures.
        new Thread(new Runnable() {

            @Override
            public void run() {
                keyFrame = getKeyFrame(Url, Constant.z_constant.Mp4_Cut_path + "/" + 0 + ".jpg", 1000);
                // Sent even when getKeyFrame returns null, so the loading dialog still closes.
                handler.sendEmptyMessage(0);

            }
        }).start();

    }

    /**
     * Dispatches by view id: slot selection, the stage switches, capture, the pickers, the car
     * type buttons and the two-stage configBtn.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Selects slot 1 and highlights it. If slot 1 already holds a capture, it opens that
            // file in the preview screen.
            case R.id.myvideo1:
                num = 1;
                myvideo1.setBackgroundResource(R.drawable.img_sel_border);
                myvideo2.setBackgroundResource(R.drawable.img_nor_border);
                myvideo3.setBackgroundResource(R.drawable.img_nor_border);
                if (num1) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    Data item = new Data();
                    String outFile = Constant.z_constant.Mp4_Cut_path + "/" + fileName + num + ".jpg";
                    item.setUrl("file://" + outFile);
                    bundle.putSerializable("item", item);
                    intent.putExtras(bundle);
                    intent.setClass(Traffic_Activity.this, activity_img_preview.class);
                    startActivity(intent);
                }

                break;
            case R.id.myvideo2:
                myvideo2.setBackgroundResource(R.drawable.img_sel_border);
                myvideo1.setBackgroundResource(R.drawable.img_nor_border);
                myvideo3.setBackgroundResource(R.drawable.img_nor_border);
                num = 2;

                if (num2) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    Data item = new Data();
                    String outFile = Constant.z_constant.Mp4_Cut_path + "/" + fileName + num + ".jpg";
                    item.setUrl("file://" + outFile);
                    bundle.putSerializable("item", item);
                    intent.putExtras(bundle);
                    intent.setClass(Traffic_Activity.this, activity_img_preview.class);
                    startActivity(intent);
                }
                break;
            // Unlike the other two slots, num is set to 3 only after the preview check, so the
            // path here uses the literal 3.
            case R.id.myvideo3:
                myvideo3.setBackgroundResource(R.drawable.img_sel_border);
                myvideo2.setBackgroundResource(R.drawable.img_nor_border);
                myvideo1.setBackgroundResource(R.drawable.img_nor_border);
                if (num3) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    Data item = new Data();
                    String outFile = Constant.z_constant.Mp4_Cut_path + "/" + fileName + 3 + ".jpg";
                    item.setUrl("file://" + outFile);
                    bundle.putSerializable("item", item);
                    intent.putExtras(bundle);
                    intent.setClass(Traffic_Activity.this, activity_img_preview.class);
                    startActivity(intent);
                }
                num = 3;
                break;
            // Returns to the screenshot stage. The configBtn text set here is exactly what the
            // configBtn branch compares against.
            case R.id.xiugai1:
            case R.id.xiugai2:
            case R.id.xiugai3:
                enterInfoLy.setVisibility(View.GONE);
                cutLy.setVisibility(View.VISIBLE);
                configBtn.setText("确认违章前后3张截图");
                break;
            // The map pick comes back as request code 4 in onActivityResult.
            case R.id.gpstv:
                Intent intent = new Intent(this, AddressMapActivity.class);
                startActivityForResult(intent, 4);
                break;
            // Capture: shows the dialog, seeks the player, drops a marker and runs ffmpeg on a
            // worker thread.
            case R.id.cutLy: {

                if (progressDialg != null) {
                    progressDialg.setTitle("截图中...");
                    progressDialg.show();
                } else {
                    progressDialg = new ProgressDialg(Traffic_Activity.this, "截图中...");
                    progressDialg.show();
                }

                long dest = secSeekbar.getProgress(); //获取当前seekbar进展
                long mMax = video_view.getDuration(); // 视频文件全长
                long sMax = secSeekbar.getMax(); //获取seekbar的最大值
                // For example, a duration of 8000 ms, progress 25 and max 100 give seekTo(2000).
                // The product is computed in long before the cast, so duration times progress
                // cannot overflow an int.
                video_view.seekTo((int) (mMax * dest / sMax));
                int i = (int) (secSeekbar.getWidth() * dest / sMax);
                // Marker x is the thumb's pixel offset minus progress/10 dp, using integer
                // division. For example, width 1000 px, progress 25 and max 100 give 250 px minus
                // 2 dp converted to pixels.
                int x = (int) (secSeekbar.getWidth() * dest / sMax) - DensityUtil.dip2px(this, (secSeekbar.getProgress() / 10));
                // num is passed along so the marker shows which slot it belongs to.
                tagView.addTagView(x, num);
                Log.d("zwh", "seek长度=" + secSeekbar.getWidth() + "---------x坐标是多少:" + x);

                // The capture thread always sends message 6, 500 ms later, whether or not ffmpeg
                // ran.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String outFile = Constant.z_constant.Mp4_Cut_path + "/" + fileName + num + ".jpg";
                        Log.d("zwh", "获取的时间" + DateUtil.getTimeHHmmss(ctime + ""));
                        // The time is stored before ffmpeg runs, so the slot keeps its time even
                        // if no image gets written.
                        uploadImgs.put(num + "", ctime);
                        String time = DateUtil.getTimeHHmmss(ctime + "");
                        String result = "";
                        // The command is one space-joined string, so a null Url or a path
                        // containing whitespace skips ffmpeg and leaves result empty. "-ss" seeks
                        // to the time, "image2" writes a single image, and "-y" overwrites an
                        // earlier capture of the slot.
                        if (!hasWhitespace(Url) && !hasWhitespace(outFile)) {
                            result = FFmpegNativeHelper.runCommand("ffmpeg -ss " + time + " -i " + Url + " -f image2 -y " + outFile);
                        }
                        Log.d("zwh", result);
                        handler.sendEmptyMessageDelayed(6, 500);

                    }
                }).start();
                break;
            }
            // The picker writes its chosen time into timetv, which is what the report sends.
            case R.id.timetv:
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(Traffic_Activity.this, initEndDateTime);
                dateTimePicKDialog.dateTimePicKDialog(timetv);

                break;
            // The dialog's choice comes back through onResultCallBack.
            case R.id.selBtn:
                SelCityDialog selCityDialog = new SelCityDialog(Traffic_Activity.this);
                selCityDialog.setListener(this);
                selCityDialog.show();
                break;
            // Highlights the chosen vehicle size and sets carType: "1" for small here, "2" for
            // large below.
            case R.id.smalltype:
                smalltype.setBackgroundResource(R.drawable.blue_btn_smal);
                bigtype.setBackgroundResource(R.drawable.car_type_nor);
                carType = "1";
                break;
            case R.id.bigtype:
                smalltype.setBackgroundResource(R.drawable.car_type_nor);
                bigtype.setBackgroundResource(R.drawable.blue_btn_smal);
                carType = "2";
                break;
            // Opens the type picker with the current choices; the result comes back as request
            // code 1. The "num" extra is selBtn's text plus the raw plate input.
            case R.id.selTypeTv:
                Intent a = new Intent(Traffic_Activity.this, Traffic_Type_Activity.class);
                a.putExtra("type", 1);
                if (weizType != null) {
                    a.putExtra("trafficType", weizType);
                }
                a.putExtra("carType", carType);
                a.putExtra("address", address);
                a.putExtra("num", selBtn.getText() + numEdt.getText().toString());
                startActivityForResult(a, 1);
                break;
            // First stage: checks the three screenshots. Second stage: validates the plate and
            // opens Traffic_Type_Activity with the images.
            case R.id.configBtn:
                // Checks the flags in order 1, 2, 3; the first missing one names the absent
                // screenshot: before, during or after the violation.
                if (configBtn.getText().equals("确认违章前后3张截图")) {
                    if (!num1) {
                        Toast.makeText(this, "未选择违章前截图", Toast.LENGTH_SHORT).show();
                    } else if (!num2) {
                        Toast.makeText(this, "未选择违章时截图", Toast.LENGTH_SHORT).show();
                    } else if (!num3) {
                        Toast.makeText(this, "未选择违章后截图", Toast.LENGTH_SHORT).show();
                    } else {
                        enterInfoLy.setVisibility(View.VISIBLE);
                        cutLy.setVisibility(View.GONE);
                        configBtn.setText("确认车牌号与车型");
                    }
                } else {
                    // The plate is trimmed and uppercased, then put after selBtn's text; for
                    // example, "A" and " b123 " give "AB123".
                    String chepaiNum = numEdt.getText().toString().trim();
                    String chepai = selBtn.getText() + chepaiNum.toUpperCase();
                    if (StringUtil.isEmpty(chepaiNum)) {
                        Toast.makeText(this, "输入正确的车牌号", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent a1 = new Intent(Traffic_Activity.this, Traffic_Type_Activity.class);
                        a1.putExtra("type", 1);
                        a1.putExtra("carType", carType);
                        a1.putExtra("chepai", chepai);

                        // i numbers the image extras from img1 upward in the iteration order of
                        // sortMaps. For example, if it iterates slots 2, 1, 3, then img1 is
                        // fileName2.jpg, img2 is fileName1.jpg and img3 is fileName3.jpg.
                        int i = 1;

                        //按照value中的数值对map进行排序
                        Map<String, Integer> sortMaps = StringUtil.sortMapByValue(uploadImgs);

                        for (String key : sortMaps.keySet()) {
                            Log.d("zwh", "排序结果-------------" + "key= " + key + " and value= " + sortMaps.get(key));
                            a1.putExtra("img" + i, Constant.z_constant.Mp4_Cut_path + "/" + fileName + key + ".jpg");
                            i++;
                        }
                        a1.putExtra("videourl", Url);
                        a1.putExtra("address", address);
                        a1.putExtra("gps", Gps);
                        startActivity(a1);
                    }

                }
                break;
        }
    }

    String Gps;

    /**
     * 选择结果回调处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request code. Codes 1, 2 and 4 ignore a null intent; code 3 reloads
        // the thumbnails straight from disk without checking the flags.
        switch (requestCode) {
            case 1://违章类型回传处理
                if (data != null) {

                    weizType = data.getStringExtra("trafficType");
                    weizName = data.getStringExtra("trafficName");
                    selTypeTv.setText(weizName);
                }
                break;
            case 2: //汽车类型回传处理
                if (data != null) {
                    carTypeString = data.getStringExtra("carName");

                    carType = data.getStringExtra("carType");
                }
                break;
            case 3:
                Log.d("zwh", "重新读取照片");
                ImageLoader.getInstance().displayImage("file://" + Constant.z_constant.Mp4_Cut_path + "/" + fileName + 1 + ".jpg", myvideo1, ImageOptionUtils.getf1OptionNoLoadandOril(R.color.black));
                ImageLoader.getInstance().displayImage("file://" + Constant.z_constant.Mp4_Cut_path + "/" + fileName + 2 + ".jpg", myvideo2, ImageOptionUtils.getf1OptionNoLoadandOril(R.color.black));
                ImageLoader.getInstance().displayImage("file://" + Constant.z_constant.Mp4_Cut_path + "/" + fileName + 3 + ".jpg", myvideo3, ImageOptionUtils.getf1OptionNoLoadandOril(R.color.black));
                break;
            case 4:
                // Keeps the picked GPS string for both the next screen and the report, and shows
                // the address.
                if (data != null) {
                    address = data.getStringExtra("address");
                    String gps = data.getStringExtra("gps");
                    // The GPS value goes on with the next step (Gps) and is also kept as the tag
                    // of gpstv, which the submit path reads.
                    Gps = gps;
                    gpstv.setTag(gps);
                    gpstv.setText(address);
                }

                break;
        }
    }

    /**
     * Starts from the "address" extra and is replaced by a map pick. It is sent both to the type
     * picker and with the report.
     */
    private String address;

    /**
     * Null counts as containing whitespace, so a null path also skips the ffmpeg command. For
     * example, "/sdcard/my clip.mp4" gives true and "/sdcard/clip.mp4" gives false.
     */
    private static boolean hasWhitespace(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the worker thread started in initData. It stores the duration (milliseconds, as
     * text) in Totaltime and grabs the frame near time, given in microseconds, so 1000 means 1 ms
     * into the video. The frame is written as a JPEG at quality 30 to outFile. Errors are
     * swallowed: if setDataSource fails, it returns null and Totaltime keeps its old value.
     */
    public Bitmap getKeyFrame(String filePath, String outFile, long time) {
        Bitmap bitmap = null;
        //实例化MediaMetadataRetriever对象
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //设置视频文件路径
            retriever.setDataSource(filePath);
            Totaltime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Log.d("zwh", "\u65f6\u95f4\u662f\u591a\u5c111111111-----" + Totaltime);
            //获取指定时间的帧图片
            bitmap = retriever.getFrameAtTime(time);
            // A null frame makes compress throw; this inner catch absorbs that, so the method
            // still reaches release.
            try (FileOutputStream fos = new FileOutputStream(outFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException ex) {
        } finally {
            // Always runs. Newer platform versions declare IOException on release, so both
            // exception types are caught.
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                // Ignore failures while cleaning up
            }
        }
        return bitmap;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * EventBus delivers each posted BusEvent to this method on the main thread. The success event
     * posted by the upload chain, whether from this instance or another, closes the screen.
     */
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("traffic_commit_ok_to_meishijie")) {
            finish();
        }
    }

    /**
     * Unregistering pairs with the register call in initData; without it EventBus would keep a
     * reference to the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        //注销事件
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Created in initData and read for "token" and "userphone".
     */
    private PreferencesUtil preferencesUtil;
    /**
     * Public URLs built from the fixed upload base plus the key returned by each upload, filled in
     * chain order.
     */
    private String videoUrl;
    private String f1image;
    private String f2image;
    private String f3image;

    /**
     * Shows the progress dialog, fetches an upload token, then uploads strictly in sequence: the
     * video, then screenshot 1, 2 and 3. Each step starts only after the previous one returns a
     * JSON body. Any null body sends MESSAGE_SHARE_FAILERE and ends the chain.
     */
    public void getQiNiuToken() {
        // Reuses the shared dialog with a submit title, or creates it if it is missing.
        if (progressDialg != null) {
            progressDialg.setTitle("提交中...");
            progressDialg.show();
        } else {
            progressDialg = new ProgressDialg(Traffic_Activity.this, "提交中...");
            progressDialg.show();
        }

        // The stored "userphone" value, or null if none is stored, goes with the token request.
        ApiUtils.getQiNiuToken(
                //得到上传凭证token
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // A missing response or body sends message 1 rather than the failure
                        // message.
                        if (responseInfo != null && responseInfo.result != null) {
                            Log.d("zwh", "获取七牛token成功");
                            // result.key is passed as the third argument of every upload below;
                            // the second argument is the current time in milliseconds as text.
                            final TokenResult result = JSON.parseObject(responseInfo.result, TokenResult.class);
                            //能拿到上传凭证的token

                            if (result != null && result.key != null) {
                                // The screenshot files use the same names the capture wrote, for
                                // example clip1.jpg, clip2.jpg and clip3.jpg.
                                File video = new File(Url);
                                final File f1 = new File(Constant.z_constant.Mp4_Cut_path + "/" + fileName + "1" + ".jpg");
                                final File f2 = new File(Constant.z_constant.Mp4_Cut_path + "/" + fileName + "2" + ".jpg");
                                final File f3 = new File(Constant.z_constant.Mp4_Cut_path + "/" + fileName + "3" + ".jpg");
                                ApiUtils.uploadToQiNiu(
                                        //上传原视频文件
                                        video, System.currentTimeMillis() + "", result.key, new UpCompletionHandler() {
                                            @Override
                                            public void complete(String s, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                                                if (responseInfo != null) {
                                                    Log.e(TAG, "七牛上传的结果 ：" + responseInfo);
                                                }
                                                if (jsonObject == null) {
                                                    handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                                } else {
                                                    Log.e(TAG, "七牛上传的结果 ：" + jsonObject.toString());
                                                    //视频上传七牛成功！
                                                    QiNiuEntity result1 = JSON.parseObject(jsonObject.toString(), QiNiuEntity.class);
                                                    // The URL is the fixed base plus the key parsed from
                                                    // this upload's JSON reply.
                                                    videoUrl = "http://cdn.upload.example/" + result1.key;
                                                    Log.d("zwh", "请求成功视频地址=" + videoUrl);
                                                    ApiUtils.uploadToQiNiu(
                                                            //上传截图到七牛
                                                            f1, System.currentTimeMillis() + "", result.key, new UpCompletionHandler() {
                                                                @Override
                                                                public void complete(String s, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                                                                    if (responseInfo != null) {
                                                                        Log.e(TAG, "七牛上传的结果 ：" + responseInfo);
                                                                    }
                                                                    if (jsonObject == null) {
                                                                        handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                                                    } else {
                                                                        Log.e(TAG, "七牛上传的结果 ：" + jsonObject.toString());
                                                                        //第一张图片上传七牛成功！
                                                                        QiNiuEntity result1 = JSON.parseObject(jsonObject.toString(), QiNiuEntity.class);
                                                                        f1image = "http://cdn.upload.example/" + result1.key;
                                                                        Log.d("zwh", "请求成功图片地址=" + f1image);
                                                                        ApiUtils.uploadToQiNiu(
                                                                                //上传第2张
                                                                                f2, System.currentTimeMillis() + "", result.key, new UpCompletionHandler() {
                                                                                    @Override
                                                                                    public void complete(String s, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                                                                                        if (responseInfo != null) {
                                                                                            Log.e(TAG, "七牛上传的结果 ：" + responseInfo);
                                                                                        }
                                                                                        if (jsonObject == null) {
                                                                                            handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                                                                        } else {
                                                                                            Log.e(TAG, "七牛上传的结果 ：" + jsonObject.toString());
                                                                                            //第2张图片上传七牛成功！
                                                                                            QiNiuEntity result1 = JSON.parseObject(jsonObject.toString(), QiNiuEntity.class);
                                                                                            f2image = "http://cdn.upload.example/" + result1.key;
                                                                                            Log.d("zwh", "请求成功图片地址=" + f1image);
                                                                                            ApiUtils.uploadToQiNiu(
                                                                                                    //上传第3张
                                                                                                    f3, System.currentTimeMillis() + "", result.key, new UpCompletionHandler() {
                                                                                                        @Override
                                                                                                        public void complete(String s, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                                                                                                            if (responseInfo != null) {
                                                                                                                Log.e(TAG, "七牛上传的结果 ：" + responseInfo);
                                                                                                            }
                                                                                                            if (jsonObject == null) {
                                                                                                                handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                                                                                            } else {
                                                                                                                Log.e(TAG, "七牛上传的结果 ：" + jsonObject.toString());
                                                                                                                //第3张图片上传七牛成功！
                                                                                                                QiNiuEntity result1 = JSON.parseObject(jsonObject.toString(), QiNiuEntity.class);
                                                                                                                f3image = "http://cdn.upload.example/" + result1.key;
                                                                                                                Log.d("zwh", "请求成功图片地址=" + f3image);

                                                                                                                //三张都上传成功后，开始将所有数据提交到后台
                                                                                                                String imgurls = f1image + "," + f2image + "," + f3image;

                                                                                                                // imgurls joins the three URLs in slot order 1, 2,
                                                                                                                // 3, for example "u1,u2,u3", not in the capture-time
                                                                                                                // order used by configBtn. The auth token comes from
                                                                                                                // preferences and is empty if none is stored.
                                                                                                                String token = preferencesUtil.getString("token", "");
                                                                                                                String xinqing = xinqingEdt.getText().toString().trim();

                                                                                                                // The plate here is selBtn's text plus the raw
                                                                                                                // input, without the uppercasing done in configBtn.
                                                                                                                // GPS comes from gpstv's tag and stays null until a
                                                                                                                // map pick.
                                                                                                                ApiUtils.postTrafic(token, carType, selBtn.getText() + numEdt.getText().toString(), (String) gpstv.getTag(), timetv.getText().toString(), weizType, imgurls, videoUrl, xinqing, address, new RequestCallBack<String>() {
                                                                                                                    @Override
                                                                                                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                                                                                                        Log.d("zwh", responseInfo.result + "");
                                                                                                                        String json = responseInfo.result;
                                                                                                                        Log.d("zwh", "请求成功" + json);
                                                                                                                        // Only a non-null body counts as success: the dialog
                                                                                                                        // closes, the custom toast appears, the success
                                                                                                                        // event is posted and the screen finishes. A null
                                                                                                                        // body leaves the dialog showing.
                                                                                                                        if (json != null) {
                                                                                                                            Log.d("zwh", "json不null");
                                                                                                                            if (progressDialg != null && progressDialg.isShowing()) {
                                                                                                                                progressDialg.dismiss();
                                                                                                                            }

                                                                                                                            cToast();
                                                                                                                            //通知提交成功
                                                                                                                            EventBus.getDefault().post(new BusEvent("traffic_commit_ok_to_meishijie"));
                                                                                                                            Traffic_Activity.this.finish();
                                                                                                                        }
                                                                                                                    }

                                                                                                                    @Override
                                                                                                                    public void onFailure(HttpException e, String s) {
                                                                                                                        // Report request failed; message 3 shows the
                                                                                                                        // submit-failed toast.
                                                                                                                        handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                                                                                                    }
                                                                                                                });
                                                                                                            }
                                                                                                        }
                                                                                                    });
                                                                                        }
                                                                                    }
                                                                                });
                                                                    }
                                                                }
                                                            });
                                                }
                                            }
                                        });
                            } else {
                                // A token response without a key sends message 1, not
                                // MESSAGE_SHARE_FAILERE.
                                handler.sendEmptyMessage(1);
                            }
                        } else {
                            handler.sendEmptyMessage(1);
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Token request failed; it takes the same failure path as the uploads.
                        handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                    }
                }, preferencesUtil.getString("userphone", null));

    }

    /**
     * Builds a centred custom toast, offset by 12 and 40 px, saying the report is awaiting review.
     * It is shown just before the screen finishes on success.
     */
    public void cToast() {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_layout,
                findViewById(R.id.toast_ly));
        ImageView view = layout.findViewById(R.id.t_icon);
        TextView t_content = layout.findViewById(R.id.t_content);
        t_content.setText("举报完成，请等待审核");
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 12, 40);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Stores the dialog's choice in selBtn, which becomes the prefix of the plate in every plate
     * string built here.
     */
    @Override
    public void onResultCallBack(String result) {
        selBtn.setText(result);
    }
}
