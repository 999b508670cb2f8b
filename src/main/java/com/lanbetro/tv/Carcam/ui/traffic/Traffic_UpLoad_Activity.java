/*
 * Runs the upload screen for a traffic report: it sends one video and three images to Qiniu
 * storage, one after another, and then files the report through ApiUtils.upTraffic. initData takes
 * the report fields from intent extras, or from a JSON backup in preferences when a filename extra
 * is given, and starts at once when NetUtil.isWifi and NetUtil.ping both pass. The text on upbtn
 * acts as the screen's state, and onClick picks start, finish or cancel from it. Upload callbacks
 * reach the views only through handler messages. Those messages also update preference entries
 * keyed by the video's file name.
 */
package com.lanbetro.tv.Carcam.ui.traffic;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.share.pojo.QiNiuEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.TokenResult;
import com.lanbetro.tv.Carcam.ui.traffic.entity.TrafficBackUp;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Three labels on upbtn drive the flow. uploading sets the cancel label, success sets the finish
 * label, and cancelUploading sets the start label. Changing the text of any of these in one place
 * means changing it in every equals check too.
 */
public class Traffic_UpLoad_Activity extends BaseActivity {
    @BindView(id = R.id.upbtn)
    TextView upbtn;
    @BindView(id = R.id.cancelbtn)
    TextView cancelbtn;
    @BindView(id = R.id.statusIcon)
    ImageView statusIcon;
    @BindView(id = R.id.filesize)
    TextView filesize;
    @BindView(id = R.id.speed)
    TextView speed;
    /**
     * These are message codes for handler. Progress messages use the literal 4, so a new code must
     * not take that value.
     */
    private final int MESSAGE_SHARE_SUCCESS = 2;
    private final int MESSAGE_SHARE_FAILERE = 3;
    private final int MESSAGE_STOP_PROGRESS = 1;
    private PreferencesUtil preferencesUtil;
    /**
     * This is set only after the video upload returns JSON. The report request then sends it as
     * the video address.
     */
    public String videoUrl = null;
    /**
     * This is the local video path, from the videourl extra or from a restored backup. Its file
     * name is the key for the preference entries that the handler and cancel paths write.
     */
    public String Url = null;
    /**
     * The Qiniu cancellation signal reads this live, and the handler reads it to choose between
     * the cancel and failure toasts. Only a start click clears it.
     */
    private boolean isCancelled = false;
    /** Counts the cancels; an upload chain files its report only if no cancel came after it began. */
    private int cancels = 0;
    /**
     * A non-empty value makes initData look for a stored backup under the phone plus this name.
     */
    private String fileName = "";
    /**
     * This is the last sampled progress as a percentage at one decimal. A value of 0 means no
     * baseline yet, so the next sample only records itself.
     */
    public double lastPercent = 0;

    @Override
    public void initData() {
        super.initData();

        upbtn.setOnClickListener(this);
        cancelbtn.setOnClickListener(this);
        preferencesUtil = new PreferencesUtil(this);
        // Each report field comes from the intent first. A backup found below replaces all of
        // them, Url included.
        Url = getIntent().getStringExtra("videourl");
        carType = getIntent().getExtras().getString("carType");
        trafficType = getIntent().getExtras().getString("trafficType");
        chepai = getIntent().getExtras().getString("chepai");
        img1 = getIntent().getExtras().getString("img1");
        img2 = getIntent().getExtras().getString("img2");
        img3 = getIntent().getExtras().getString("img3");
        address = getIntent().getExtras().getString("address");
        Gps = getIntent().getExtras().getString("gps");
        fileName = getIntent().getExtras().getString("filename");
        // Letters become digits here, so "AO1I" becomes "A011". This runs before the backup
        // restore, so a restored chepai keeps whatever text was saved.
        if (chepai != null) {

            chepai = chepai.replace("O", "0");
            chepai = chepai.replace("I", "1");
        }
        // The key is the phone plus fileName. The cancelbtn branch writes under the phone plus the
        // video file's name, so a backup is found when the filename extra names that same video.
        if (!StringUtil.isEmpty(fileName)) {
            String josn = preferencesUtil.getString(preferencesUtil.getPhone() + fileName, null);
            Log.d("dev", String.valueOf(josn));
            TrafficBackUp back = JSON.parseObject(josn, TrafficBackUp.class);
            // When back is non-null it replaces every report field, so values saved at cancel time
            // win over the extras.
            if (back != null) {
                Url = back.Url;
                carType = back.carType;
                trafficType = back.trafficType;
                chepai = back.chepai;
                img1 = back.img1;
                img2 = back.img2;
                img3 = back.img3;
                address = back.address;
                Gps = back.Gps;
            }
        }
        // If the size lookup throws, the exception is only printed and filesize keeps its layout
        // text.
        try {
            filesize.setText("本次上报视频大小：" + FileUtils.FormetFileSize(FileUtils.getFileSize(Url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Auto-start needs both checks. A failed ping on wifi shows a toast, and with no wifi
        // nothing is shown, so the user must tap upbtn to start.
        if (NetUtil.isWifi(this) && NetUtil.ping()) {
            // The label here has not been set by this code yet; it comes from the layout. Only the
            // start label triggers the automatic upload.
            if (upbtn.getText().equals("立即上报")) {
                // uploading runs before the token request so upbtn already shows the cancel label,
                // and a tap during the upload then cancels it.
                uploading();
                getQiNiuToken();
            }
        } else {
            if (NetUtil.isWifi(this)) {
                Toast.makeText(this, "网络不通，或网络不流畅,请先检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.traffic_upload_activity);
    }

    /**
     * Final state after the report is filed. The finish label makes the next upbtn tap post the
     * completion event and close the screen, and hiding cancelbtn stops a backup from being saved
     * after success.
     */
    public void success() {
        statusIcon.setImageResource(R.drawable.illegal_done);
        upbtn.setText("我知道了");
        upbtn.setBackgroundResource(R.drawable.blue_btn);
        filesize.setText("上报成功,在上报历史中可查看受理状态");
        speed.setVisibility(View.GONE);
        cancelbtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets the speed line to zero and hides cancelbtn, so no backup can be saved while an upload
     * is in flight.
     */
    public void uploading() {
        speed.setText("传输速度：0k/s 进度：0%");
        speed.setVisibility(View.VISIBLE);
        cancelbtn.setVisibility(View.INVISIBLE);
        statusIcon.setImageResource(R.drawable.illegal_upload);
        upbtn.setText("取消上报");
        upbtn.setBackgroundResource(R.drawable.gray_btn);
    }

    /**
     * Zeroing lastPercent, lastTime and speedSize makes the next run start a fresh speed baseline.
     * Both preference entries for the video name are cleared, so neither the reported marker nor a
     * saved backup survives a cancel.
     */
    public void cancelUploading() {
        lastPercent = 0;
        lastTime = 0;
        speedSize = 0;
        File ff = new File(Url);
        preferencesUtil.setString(ff.getName(), "");
        preferencesUtil.setString(preferencesUtil.getPhone() + ff.getName(), "");
        // Setting isCancelled stops the video upload through the cancellation signal. Raising
        // cancels also stops a chain that is already past the video from filing the report.
        isCancelled = true;
        cancels++;
        speed.setVisibility(View.GONE);
        // Showing cancelbtn again lets the user save a backup and leave after cancelling.
        cancelbtn.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.illegal_upload);
        upbtn.setText("立即上报");
        upbtn.setBackgroundResource(R.drawable.blue_btn);
    }

    /**
     * upbtn is dispatched by its current label, not by a separate state field.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.upbtn: {
                if (upbtn.getText().equals("立即上报")) {
                    // isCancelled must be cleared before the new run, or the cancellation signal
                    // would stop the video at once. cancels is not reset; the new run just takes
                    // its current value as a snapshot.
                    isCancelled = false;
                    uploading();
                    getQiNiuToken();
                } else {

                    if (upbtn.getText().equals("我知道了")) {

                        // The finish label posts the same event as a filed report, then closes.
                        EventBus.getDefault().post(new BusEvent("traffic_commit_ok_to_meishijie"));
                        finish();
                    } else {
                        if (upbtn.getText().equals("取消上报")) {

                            cancelUploading();

                        }
                    }
                }
                break;
            }
            case R.id.cancelbtn: {
                // keep the report data so it can be resumed later
                TrafficBackUp backUp = new TrafficBackUp();
                backUp.address = address;
                backUp.carType = carType;
                backUp.chepai = chepai;
                backUp.Gps = Gps;
                backUp.img1 = img1;
                backUp.img2 = img2;
                backUp.img3 = img3;
                backUp.Url = Url;
                backUp.trafficType = trafficType;

                // Url goes into the backup, so a restored report points at the same video. The
                // JSON is stored under the key that initData reads back.
                String json = JSON.toJSONString(backUp);
                File ff = new File(Url);
                preferencesUtil.setString(preferencesUtil.getPhone() + ff.getName(), json);
                // Any upload still polling the signal stops. The same completion event as a filed
                // report is posted, then the screen closes.
                isCancelled = true;
                speed.setVisibility(View.GONE);
                speed.setText("传输速度：0k/s 进度：0%");
                EventBus.getDefault().post(new BusEvent("traffic_commit_ok_to_meishijie"));
                finish();

                break;
            }

        }
    }

    /**
     * Fetches an upload token, then chains the uploads strictly one after another: video, img1,
     * img2, img3, and finally the report. If any step returns no JSON, MESSAGE_SHARE_FAILERE is
     * sent and the rest of the chain is skipped. Only the video upload carries the progress handler
     * and the cancellation signal, so the progress text and isCancelled act on that first upload
     * alone; a cancel made later keeps the chain from filing the report.
     */
    public void getQiNiuToken() {
        // The speed line is shown here as well as in uploading.
        speed.setVisibility(View.VISIBLE);
        // This snapshot of cancels is checked before filing. For example, run is 0; the user
        // cancels during image 2 and cancels becomes 1; after image 3 the check sees 1 != 0 and
        // returns without filing or sending any message.
        final int run = cancels;

        // The token request passes the userphone preference as its last argument, and any HTTP
        // failure goes to MESSAGE_SHARE_FAILERE.
        ApiUtils.getQiNiuToken(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A missing result goes to MESSAGE_STOP_PROGRESS, which only shows a toast. upbtn
                // keeps the cancel label until the user taps it.
                if (responseInfo != null && responseInfo.result != null) {
                    Log.d("dev", "获取七牛token成功：" + responseInfo.result);
                    // result.key from this token response is passed to every upload in the chain
                    // below. The nested result1 variables do not shadow it.
                    TokenResult result = JSON.parseObject(responseInfo.result, TokenResult.class);
                    //取到token

                    if (result != null && result.key != null) {
                        //开始上传：先传视频，再依次传三张图片，最后提交上报

                        File f1 = new File(img1);
                        File f2 = new File(img2);
                        File f3 = new File(img3);
                        // The video goes first through uploadToQiNiuEx, the only call given
                        // UploadOptions, with progress and cancellation. Each upload gets the
                        // current millis as a string.
                        File video = new File(Url);
                        ApiUtils.uploadToQiNiuEx(video, System.currentTimeMillis() + "", result.key, new UpCompletionHandler() {

                                    @Override
                                    public void complete(String s, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                                        if (responseInfo != null)
                                            Log.e(TAG, "七牛上传的结果 ：" + responseInfo);
                                        // An upload that returns no JSON ends the chain here. The
                                        // handler then shows the cancel or failure toast,
                                        // depending on isCancelled.
                                        if (jsonObject == null)
                                            handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                        else {
                                            Log.e(TAG, "七牛上传的结果 ：" + jsonObject.toString());
                                            QiNiuEntity result1 = JSON.parseObject(jsonObject.toString(), QiNiuEntity.class);
                                            // The public address is a fixed prefix plus the key
                                            // from the upload response.
                                            videoUrl = "http://media.example/" + result1.key;
                                            Log.d("dev", "请求成功视频地址=" + videoUrl);
                                            // Image 1 starts only inside the video's completion,
                                            // so uploads never overlap and each waits for the one
                                            // before it.
                                            ApiUtils.uploadToQiNiu(f1, System.currentTimeMillis() + "", result.key, new UpCompletionHandler() {

                                                        @Override
                                                        public void complete(String s, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                                                            if (responseInfo != null)
                                                                Log.e(TAG, "七牛上传的结果 ：" + responseInfo);
                                                            if (jsonObject == null)
                                                                handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                                            else {
                                                                Log.e(TAG, "七牛上传的结果 ：" + jsonObject.toString());
                                                                QiNiuEntity result1 = JSON.parseObject(jsonObject.toString(), QiNiuEntity.class);
                                                                // f1image is set before image 2 starts, so it is
                                                                // ready when imgurls is built.
                                                                f1image = "http://media.example/" + result1.key;
                                                                Log.d("dev", "请求成功图片地址=" + f1image);

                                                                ApiUtils.uploadToQiNiu(f2, System.currentTimeMillis() + "", result.key, new UpCompletionHandler() {

                                                                            @Override
                                                                            public void complete(String s, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                                                                                if (responseInfo != null)
                                                                                    Log.e(TAG, "七牛上传的结果 ：" + responseInfo);
                                                                                if (jsonObject == null)
                                                                                    handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                                                                else {
                                                                                    Log.e(TAG, "七牛上传的结果 ：" + jsonObject.toString());
                                                                                    QiNiuEntity result1 = JSON.parseObject(jsonObject.toString(), QiNiuEntity.class);
                                                                                    // The second image address feeds the middle slot of
                                                                                    // imgurls.
                                                                                    f2image = "http://media.example/" + result1.key;
                                                                                    Log.d("dev", "请求成功图片地址=" + f1image);

                                                                                    ApiUtils.uploadToQiNiu(f3, System.currentTimeMillis() + "", result.key, new UpCompletionHandler() {

                                                                                                @Override
                                                                                                public void complete(String s, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                                                                                                    if (responseInfo != null)
                                                                                                        Log.e(TAG, "七牛上传的结果 ：" + responseInfo);
                                                                                                    if (jsonObject == null)
                                                                                                        handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                                                                                    else {
                                                                                                        Log.e(TAG, "七牛上传的结果 ：" + jsonObject.toString());
                                                                                                        QiNiuEntity result1 = JSON.parseObject(jsonObject.toString(), QiNiuEntity.class);
                                                                                                        f3image = "http://media.example/" + result1.key;
                                                                                                        Log.d("dev", "请求成功图片地址=" + f3image);
                                                                                                        // The three addresses are joined with commas in
                                                                                                        // order, for example "a,b,c". A step that fails
                                                                                                        // never gets this far.
                                                                                                        String imgurls = f1image + "," + f2image + "," + f3image;
                                                                                                        if (run != cancels) {
                                                                                                            return;
                                                                                                        }

                                                                                                        // The stored login token goes with the report. A
                                                                                                        // missing token is sent as an empty string.
                                                                                                        String token = preferencesUtil.getString("token", "");

                                                                                                        // The report carries the current millis as its time
                                                                                                        // value along with the uploaded addresses.
                                                                                                        ApiUtils.upTraffic(token, carType, chepai, trafficType, Gps, address, System.currentTimeMillis() + "", imgurls, videoUrl, new RequestCallBack<String>() {

                                                                                                                    @Override
                                                                                                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                                                                                                        Log.d("dev", responseInfo.result + "");
                                                                                                                        String json = responseInfo.result;
                                                                                                                        Log.d("dev", "请求成功" + json);
                                                                                                                        // A null result sends no message at all. The UI then
                                                                                                                        // stays in the uploading state with no toast.
                                                                                                                        if (json != null) {
                                                                                                                            Log.d("dev", "json不null");
                                                                                                                            // MESSAGE_SHARE_SUCCESS records the file as reported
                                                                                                                            // and switches to the finish state.
                                                                                                                            handler.sendEmptyMessage(MESSAGE_SHARE_SUCCESS);
                                                                                                                            //发送消息通知更新UI
                                                                                                                            EventBus.getDefault().post(new BusEvent("traffic_commit_ok_to_meishijie"));
                                                                                                                        }
                                                                                                                    }

                                                                                                                    @Override
                                                                                                                    public void onFailure(HttpException e, String s) {
                                                                                                                        // A failed report request clears the reported marker
                                                                                                                        // and shows a toast, but the uploaded files are not
                                                                                                                        // retried.
                                                                                                                        handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                                                                                                    }
                                                                                                                }

                                                                                                        );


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
                                    },
                                new UploadOptions(null, null, false, new UpProgressHandler() {

                                    // This runs for the video only. It passes the fraction 0..1 as
                                    // a boxed Double in message 4, so all view changes happen in
                                    // handleMessage.
                                    @Override

                                    public void progress(String key, double percent) {

                                        Log.i("qiniu-----------", key + ": " + percent * 100 + "%");
                                        Message message = new Message();
                                        message.obj = percent;
                                        message.what = 4;
                                        handler.sendMessage(message);

                                    }
                                }, new UpCancellationSignal() {
                                    // The library reads the field each time it checks. Setting
                                    // isCancelled later, from cancelUploading or the cancel
                                    // button, stops the video upload part-way.
                                    @Override
                                    public boolean isCancelled() {
                                        return isCancelled;
                                    }
                                }));


                    } else {
                        // Reached when the token response has no key. This path shows a toast but,
                        // unlike MESSAGE_SHARE_FAILERE, does not touch the stored file markers.
                        handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
                    }
                } else {
                    // A null response or null result ends the attempt through the toast-only path.
                    // No preference entry is touched.
                    Log.d("dev", "获取七牛token失败");
                    handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure on the token request clears the reported marker through
                // MESSAGE_SHARE_FAILERE.
                handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
            }
        }, preferencesUtil.getString("userphone", null));
    }

    /**
     * The report fields are filled in initData, from the extras or a backup. The cancel button
     * saves them and upTraffic sends them.
     */
    public String carType;
    public String trafficType;
    public String chepai;
    /**
     * The three uploaded image addresses are set in turn by the chain and joined into imgurls.
     */
    public String f1image;
    public String f2image;
    public String f3image;
    public String img1;
    public String img2;
    public String img3;
    public String address;
    public String Gps;
    /**
     * This holds the time in ms of the last speed sample. A value of 0 forces the next progress
     * message to take a sample.
     */
    public long lastTime = 0;
    /**
     * This is the estimated amount sent since the previous sample, in getFileSize units. It is
     * shown as the speed.
     */
    double speedSize = 0;
    /**
     * Created with no Looper argument, so it is bound to the thread that builds the activity, and
     * its cases run there. The upload and request callbacks reach the views only through these
     * messages. Message 4 carries a progress fraction as a Double in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case runs on the handler's thread, so views and preferences are updated there
            // rather than in upload callbacks.
            switch (msg.what) {
                // The file name stored as its own value marks this video as reported, and the
                // backup entry is cleared because the report no longer needs resuming.
                case MESSAGE_SHARE_SUCCESS:
                    File f = new File(Url);
                    Log.d("dev", "保存了文件名:" + f.getName());
                    preferencesUtil.setString(f.getName(), f.getName());
                    preferencesUtil.setString(preferencesUtil.getPhone() + f.getName(), "");
                    success();
                    break;
                case MESSAGE_SHARE_FAILERE:
                    // isDestroyed exists only from API 17, so older devices check isFinishing
                    // alone. A closed screen skips both the preference write and the toast.
                    if (!isFinishing()) {
                        if (Build.VERSION.SDK_INT < 17 || !isDestroyed()) {
                            File ff = new File(Url);
                            // Only the reported marker is cleared; a backup saved by the cancel
                            // button stays.
                            preferencesUtil.setString(ff.getName(), "");
                            if (isCancelled)
                                Toast.makeText(Traffic_UpLoad_Activity.this, "取消上传",
                                        Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(Traffic_UpLoad_Activity.this, "提交失败",
                                        Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                // This path differs from MESSAGE_SHARE_FAILERE because it writes no preference
                // entry and has no finishing check.
                case MESSAGE_STOP_PROGRESS:
                    if (isCancelled)
                        Toast.makeText(Traffic_UpLoad_Activity.this, "取消上传",
                                Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(Traffic_UpLoad_Activity.this, "提交失败",
                                Toast.LENGTH_SHORT).show();

                    break;
                case 4:

                    // msg.obj holds the Double posted by the progress handler, and the cast
                    // unboxes it.
                    double number = (double) (msg.obj);
                    // The fraction from the upload library is scaled to a percentage and rounded
                    // to one decimal, e.g. 0.4567 becomes "45.7" and then 45.7. lastPercent and
                    // percent are compared at that precision.
                    DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
                    // Locale.US keeps a dot separator so parseDouble can read the text; a comma
                    // locale would give "45,7". A fraction of 0 formats as ".0", which parses to
                    // 0.0.
                    String numberString = df.format(number * 100);
                    double percent = Double.parseDouble(numberString);
                    Log.d("dev", "收到进度=" + percent);
                    // The file size is read again on each message. If the read throws, totalLength
                    // stays 0 and every speed works out to 0.
                    double totalLength = 0;
                    try {
                        totalLength = FileUtils.getFileSize(Url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // recompute the speed at most once per second
                    if (System.currentTimeMillis() - lastTime >= 1000 || lastTime == 0) {
                        // The first sample only stores a baseline, so speedSize keeps its earlier
                        // value (0 after a reset) until a second sample arrives. Example:
                        // lastPercent 20.0, percent 30.5 and a total of 2,000,000 gives 10.5 / 100
                        // * 2,000,000 = 210,000, in the unit getFileSize returns.
                        if (lastPercent != 0) {
                            // A real sample of 0.0 looks the same as no baseline, so speed starts
                            // only after a non-zero percentage.
                            double c = percent - lastPercent;
                            Log.d("dev", "当前上传" + percent + "---上次上传:" + lastPercent + "----------上传的百分比想减=" + c);
                            speedSize = c / 100 * totalLength;
                        }
                        lastPercent = percent;
                        // The timestamp is updated only inside this branch, so later messages
                        // within a second keep the stored speedSize and update only the
                        // percentage.
                        lastTime = System.currentTimeMillis();

                    }
                    // A negative speedSize, from progress lower than the last sample, skips the
                    // update, so the line keeps its old text, percentage included.
                    if (speedSize >= 0) {
                        speed.setText("传输速度：" + FileUtils.FormetFileSize((long) speedSize) + "k/s 进度：" + percent + "%");
                    }
                    break;
            }
        }
    };

    /**
     * Builds a centred short toast from custom_toast_layout, with toast_ly as the inflate parent
     * and a fixed text on t_content.
     */
    public void cToast() {
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.custom_toast_layout,
                findViewById(R.id.toast_ly));

        ImageView view = layout.findViewById(R.id.t_icon);

        TextView title = layout.findViewById(R.id.t_content);

        title.setText("举报完成，请等待审核");

        Toast toast = new Toast(getApplicationContext());

        // The offsets shift the toast 12 px right and 40 px down from the centre.
        toast.setGravity(Gravity.CENTER, 12, 40);

        toast.setDuration(Toast.LENGTH_SHORT);

        toast.setView(layout);

        toast.show();
    }

}
