/*
 * Lets a logged-in user publish a photo, a video or a recorded GPS trip with a short description
 * and a category, then optionally pass the resulting share link to one social platform. initData
 * reads the launching intent, including files sent by other apps through ACTION_SEND. For images
 * it starts LoadGPS on a worker thread, which posts message 10 so the main thread can start
 * reverse geocoding into address and mapUrl. The share button runs a chain of asynchronous
 * callbacks: fetch a Qiniu upload token, upload the media (a video's keyframe first) and report it
 * with ApiUtils.SendShareData; a GPS trip instead goes through ShareYouji, UploadYoujiToQiNiu, a
 * second token, UploadScreenShotToQiNiu and UploadToMehome. Callbacks report back by sending
 * what-codes to handler, which hides the progress bar, shows toasts and calls finish(), while the
 * chain reads shared fields such as path, postType, typeId, selShareType, address and mapUrl at
 * the moment each step runs.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.login.activity_rewrite_login;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareType;
import com.lanbetro.tv.Carcam.ui.share.pojo.QiNiuEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.ShareOkResult;
import com.lanbetro.tv.Carcam.ui.share.pojo.TokenResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Receives AMap reverse-geocode results through OnGeocodeSearchListener and ShareSDK share
 * outcomes through PlatformActionListener; the activity itself is registered as the listener in
 * both cases.
 */
public class ShareActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener, PlatformActionListener {

    /**
     * Key of the recorded trip, read from the "dataRaw" extra only in "gps" mode; it selects the
     * trip bytes from notesDB and is also appended to the generated GPS file name.
     */
    private String dataRaw;
    @BindView(id = R.id.img)
    ImageView img;
    @BindView(id = R.id.qqLy)
    LinearLayout qqLy;
    @BindView(id = R.id.weiboLy)
    LinearLayout weiboLy;
    @BindView(id = R.id.weixinLy)
    LinearLayout weixinLy;
    @BindView(id = R.id.facebookLy)
    LinearLayout facebookLy;
    @BindView(id = R.id.pengyouquanLy)
    LinearLayout pengyouquanLy;
    @BindView(id = R.id.twiLy)
    LinearLayout twiLy;
    @BindView(id = R.id.descEdt)
    EditText descEdt;
    @BindView(id = R.id.moretv)
    TextView moretv;
    @BindView(id = R.id.t1)
    TextView t1;
    @BindView(id = R.id.t2)
    TextView t2;
    @BindView(id = R.id.t3)
    TextView t3;
    @BindView(id = R.id.t4)
    TextView t4;
    @BindView(id = R.id.shareBtn)
    Button shareBtn;
    @BindView(id = R.id.playBtn)
    ImageView playBtn;
    @BindView(id = R.id.progress)
    ProgressBar progressBar;
    @BindView(id = R.id.titleTv)
    TextView titleTv;
    /**
     * Category id sent to the server as typeId or cid: 2 by default and for t1, 3 for t2, 6 for
     * t3, 7 in "gps" mode, or whatever id a SquareType event carries.
     */
    private int typeId = 2;
    /**
     * What-codes for handler; together with 11 to 14 below and the bare literals 0 (tag chosen)
     * and 10 (GPS parsed), they must stay distinct because handleMessage switches on them.
     */
    private final int MESSAGE_STOP_PROGRESS = 1;
    private final int MESSAGE_SHARE_SUCCESS = 2;
    private final int MESSAGE_SHARE_FAILERE = 3;
    private final int MESSAGE_SHARE_SUCCESSEX = 4;
    /**
     * Device origin sent as the "from" field in uploadImage; when both are non-null, model wins
     * because it is checked last.
     */
    private String maker = null;
    private String model = null;
    /**
     * Starting point only; handler case 10 replaces it with the coordinates parsed from the shared
     * file before any geocode request is made.
     */
    private LatLonPoint latLonPoint = new LatLonPoint(22.613413561901897, 113.80302509109464);
    /**
     * One of "image", "video" or "gps"; LoadData turns an empty or absent "sentType" extra into
     * "image", so later equals() calls do not see null.
     */
    private String postType = "image";
    private String typeName;
    private PreferencesUtil preferencesUtil;
    /**
     * Chosen platform, -1 while none is picked; 1 WeChat, 2 Weibo, 3 QQ, 4 Facebook, 5 WeChat
     * Moments, 6 Twitter, matching the switch in ShareImageToThirdPlatformByOnkeyShare.
     */
    private int selShareType = -1;
    /**
     * Created in handler case 10 only after GPS data was parsed, so getAddress must not run before
     * that point.
     */
    private GeocodeSearch geocoderSearch;
    /**
     * Absolute path of the local file to publish; LoadData fills it from the "path" extra, and
     * initData may replace it with a path resolved from an ACTION_SEND stream or clear it.
     */
    public String path = null;

    @BindView(id = R.id.tv_share_platform_name)
    TextView weixinTv;
    @BindView(id = R.id.weiboTv)
    TextView weiboTv;
    @BindView(id = R.id.qqtv)
    TextView qqtv;
    @BindView(id = R.id.wxPyqTv)
    TextView wxPyqTv;
    @BindView(id = R.id.FacebookTv)
    TextView FacebookTv;
    @BindView(id = R.id.TwitterTv)
    TextView TwitterTv;
    /**
     * Holds the WeChat platform object from the last case-1 share.
     */
    private Platform platform;
    /**
     * Raised for failed GPS-trip uploads and for failed non-WeChat platform shares; both show the
     * share-failed toast.
     */
    private final int QiNiuUploadFail = 11;
    private final int QiNiuUploadSuccess = 12;
    /**
     * Raised when a WeChat or Moments share reports an error; handler then toasts and closes the
     * screen.
     */
    private final int NO_CLIENT = 13;
    /**
     * Like MESSAGE_SHARE_SUCCESS but keeps the activity open, so a platform share started from
     * UploadToMehome can continue.
     */
    private final int MESSAGE_SHARE_SUCCESS_NOFINISH = 14;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mehome_share);
    }

    /**
     * Unregisters the subscriber registered in LoadData, so the bus no longer delivers SquareType
     * events to, or holds on to, this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Must run before initData's branching, because it sets path, postType, action and extras that
     * those branches read; it also registers with EventBus, paired with the unregister in
     * onDestroy.
     */
    private void LoadData() {
        //注册订阅者
        EventBus.getDefault().register(this);
        weixinLy.setOnClickListener(this);
        weiboLy.setOnClickListener(this);
        qqLy.setOnClickListener(this);
        facebookLy.setOnClickListener(this);
        pengyouquanLy.setOnClickListener(this);
        twiLy.setOnClickListener(this);
        titleTv.setText(R.string.share_title);
        playBtn.setOnClickListener(this);
        t1.setOnClickListener(this);
        t2.setOnClickListener(this);
        t3.setOnClickListener(this);
        moretv.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        Intent intent = getIntent();
        // extras stays null when the intent carries no bundle; initData reads it only on the
        // ACTION_SEND branch.
        extras = intent.getExtras();
        action = intent.getAction();
        path = intent.getStringExtra("path");
        postType = intent.getStringExtra("sentType");
        //默认为图片
        if (StringUtil.isEmpty(postType)) {
            postType = "image";
            playBtn.setVisibility(View.GONE);
        } else if (postType.equals("video")) {
            // Writes the frame to tmp.jpg under Constant.z_constant.temp_path, which initData
            // displays and the share step uploads as the thumbnail; getFrameAtTime takes
            // microseconds, so 1000 asks for the frame nearest 1 ms into the clip.
            getKeyFrame(path, 1000);//视频缩略图
            playBtn.setVisibility(View.VISIBLE);
        } else if (postType.equals("gps")) {
            dataRaw = intent.getStringExtra("dataRaw");
            playBtn.setVisibility(View.GONE);
            t4.setVisibility(View.VISIBLE);
            moretv.setVisibility(View.GONE);
            t1.setVisibility(View.GONE);
            t2.setVisibility(View.GONE);
            t3.setVisibility(View.GONE);
            typeId = 7;
        }
        Log.d("share_log", "分享地址" + path);
        preferencesUtil = new PreferencesUtil(this);
        // Keeps the description on one line and at most 48 characters: tabs and newlines are
        // stripped as they are typed, and anything past the 48th character is cut.
        descEdt.addTextChangedListener(
                new TextWatcher() {
                    private int cou = 0;
                    int selectionEnd = 0;

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        cou = before + count;
                        /**
                         * 去除换行
                         */
                        String editable = descEdt.getText().toString();
                        String str = stringFilter(editable);
                        // setText re-enters this callback, but the filtered text then equals its
                        // own filter result, so the recursion stops after one extra pass.
                        if (!editable.equals(str)) {
                            descEdt.setText(str);
                        }
                        //设置新的光标所在位置
                        descEdt.setSelection(descEdt.length());
                        // cou ends up as the full length, which afterTextChanged compares with 48.
                        cou = descEdt.length();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Example: pasting two characters into 47 gives length 49 with the cursor
                        // at 49, so delete(48, 49) drops the last character; that delete re-enters
                        // the watcher with length 48, and nothing more is cut.
                        if (cou > 48) {
                            selectionEnd = descEdt.getSelectionEnd();
                            s.delete(48, selectionEnd);
                        }
                    }
                });
    }


    /**
     * 去除字符串中的换行和制表符
     *
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static String stringFilter(String str)
            throws PatternSyntaxException {
        String regEx = "[\n\t]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * Written by the LoadGPS worker thread and read on the main thread in handler case 10, which
     * runs only after that thread posts message 10.
     */
    String gpsRaw, latiRaw, lontiRaw;
    LatLng gpsLatLng;
    /**
     * Opened in initData and read in UploadYoujiToQiNiu to fetch the trip bytes.
     */
    NotesDataHelper notesDB;

    @Override
    public void initData() {
        super.initData();
        LoadData();
        notesDB = new NotesDataHelper(this);
        if (path != null && postType.equals("image")) {
            ImageLoader.getInstance().displayImage("file://" + path, img);
            Log.d("share_log", "图片不为null获取图片的gps信息和来自...");
            LoadGPS();
        } else if (path != null && postType.equals("video")) {
            // Videos preview the extracted keyframe, not the video file.
            ImageLoader.getInstance().displayImage("file://" + Constant.z_constant.temp_path + "/tmp.jpg", img);
        } else if (path != null && postType.equals("gps")) {
            ImageLoader.getInstance().displayImage("file://" + path, img);
        }
        // Files sent from other apps arrive here; without a "sentType" extra they are treated as
        // images.
        if (Intent.ACTION_SEND.equals(action)) {
            // getInt returns 0 for an absent key, so only an explicit -1 closes the screen;
            // finish() does not return from this method, so the checks below still run.
            if (extras.getInt("type") == -1) {
                finish();
            }
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                if (uri == null) {
                    finish();
                } else {
                    String uriPath = uri.toString();
                    ImageLoader.getInstance().displayImage(uriPath, img);
                    if (uriPath.contains("file:///")) {
                        path = uriPath.replace("file://", "");
                    }
                    // A content URI is resolved through the MediaStore DATA column, which may give
                    // null; path then stays null and no GPS parsing starts.
                    if (uriPath.contains("content")) {
                        path = getRealPathFromURI(uri);
                    }
                    // A stream that resolves into the app's own data directory is dropped and the
                    // screen closed, so a shared URI cannot make this screen upload the app's
                    // private files.
                    if (path != null && isInsideAppDataDir(path)) {
                        path = null;
                        finish();
                    }
                    if (path != null) {
                        Log.d("share_log", "分享的是文件" + path);
                        LoadGPS();
                    }
                }
            } else if (extras.containsKey(Intent.EXTRA_TEXT)) {
                Log.d("share_log", "分享的是文本");
                finish();
            }
        }
    }


    /**
     * Both sides are canonicalised, which resolves ".." and symbolic links before comparing. The
     * separator suffix keeps a sibling such as "/data/data/appx" from matching the directory
     * "/data/data/app", while the directory itself still matches by equality. If either path
     * cannot be resolved, the IOException counts as inside, so the caller rejects the file.
     */
    private boolean isInsideAppDataDir(String filePath) {
        try {
            String canonical = new File(filePath).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Looks up the MediaStore DATA column for the URI and returns the first row's value; it
     * returns null when the provider gives no cursor, has no such column, or returns no rows. The
     * cursor is closed on every path that opened one.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        // A provider that answers nothing, or no file path, gives null.
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index >= 0 && cursor.moveToFirst()) {
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }


    /**
     * Runs on a worker thread because it reads the file. Any exception, including a file without
     * GPS data, is logged and swallowed; message 10 is then not posted, so address and mapUrl stay
     * null and the share is sent without a location.
     */
    private void LoadGPS() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    gpsRaw = SomeUtils.extractGpsFromFile(path);
                    latiRaw = SomeUtils.parseLatiGPSFromReadLine(gpsRaw);
                    lontiRaw = SomeUtils.parseLontiGPSFromReadLine(gpsRaw);
                    // Combines the latitude and longitude strings with their hemisphere symbols
                    // into an AMap LatLng.
                    gpsLatLng = SomeUtils.turnRawToGaodeLatLng(latiRaw, lontiRaw, SomeUtils.getLatiSymbol(gpsRaw), SomeUtils.getLontiSymbol(gpsRaw));
                    Log.d("share_log", "gps数据：" + gpsRaw);
                    Log.d("share_log", "gps数据latiRaw：" + latiRaw + "--lontiRaw" + lontiRaw);
                    Log.d("share_log", "转换成百度gps数据后：" + gpsLatLng.latitude + "," + gpsLatLng.longitude);
                    handler.sendEmptyMessage(10);
                } catch (Exception e) {
                    Log.d("share_log", "The image date does not exit:");
                }
            }
        }).start();

    }

    /**
     * Starts an asynchronous reverse geocode within 200 metres, in AMap's coordinate system; the
     * answer arrives in onRegeocodeSearched. geocoderSearch must already exist, which handler case
     * 10 ensures by creating it just before calling this.
     */
    public void getAddress(LatLonPoint latLonPoint) {

        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

    }


    /**
     * Human-readable place for the share, passed as-is by uploadImage; null until a reverse
     * geocode succeeds.
     */
    private String address = null;

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Any result code other than 1000, or a result without a formatted address, leaves address
        // unchanged, so the share simply carries no place name.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                // The formatted address gets a "nearby" suffix.
                address = result.getRegeocodeAddress().getFormatAddress() + "附近";
            }
        }
    }

    /**
     * No forward geocode is requested in this class, so this callback does nothing.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * The share branch checks, in order, login, a non-blank description and network access before
     * any upload starts; each failed check toasts and stops. The other branches only change
     * selection state that the share chain reads later.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.shareBtn://分享
                // Sends the user to login with "type" 1 instead of uploading.
                if (!preferencesUtil.ifUserIsLogined()) {
                    Toast.makeText(this, R.string.login_please, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    intent.setClass(ShareActivity.this, activity_rewrite_login.class);
                    startActivity(intent);
                } else {
                    String content = descEdt.getText().toString().trim();
                    if (StringUtil.isEmpty(content)) {
                        Toast.makeText(this, R.string.enter_share_content, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!NetUtil.hasNetEx(this)) {
                        String text = getResources().getString(R.string.you_not_have_internet);
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Trips do not use path and go straight to the GPS-file chain.
                    if (postType.equals("gps")) {
                        Log.d("share_log", "分享游记");
                        ShareYouji();
                        return;
                    }
                    // With no path, or a file that no longer exists, the button has no visible
                    // effect.
                    if (path != null) {
                        final File f = new File(path);
                        if (f.exists()) {
                            Log.d("share_log", "开始上传图片到七牛");
                            progressBar.setVisibility(View.VISIBLE);
                            // The token is requested for the stored "userphone" value.
                            ApiUtils.getQiNiuToken(new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    if (responseInfo != null && responseInfo.result != null) {
                                        String thumbImage = "";
                                        Log.d("share_log", "获取七牛token成功");
                                        TokenResult result = JSON.parseObject(responseInfo.result, TokenResult.class);
                                        // The token response's key is handed to every upload in
                                        // this chain.
                                        if (result != null && result.key != null) {
                                            final String key = result.key;
                                            // For videos the keyframe goes up first; its CDN URL
                                            // is then passed to uploadImage, which uploads the
                                            // video itself. The object name is the current time in
                                            // milliseconds.
                                            if (postType.equals("video")) {
                                                thumbImage = Constant.z_constant.temp_path + "/tmp.jpg";
                                                ApiUtils.uploadToQiNiu(new File(thumbImage), System.currentTimeMillis() + "", key, new UpCompletionHandler() {
                                                    @Override
                                                    public void complete(String fileKey, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                                                        if (responseInfo != null) {
                                                            Log.e(TAG, "七牛上传的结果 ：" + responseInfo);
                                                        }
                                                        // A null JSON body means the upload failed.
                                                        if (jsonObject == null) {
                                                            handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                                        } else {
                                                            Log.e(TAG, "七牛上传的结果 ：" + jsonObject.toString());
                                                            QiNiuEntity result = JSON.parseObject(jsonObject.toString(), QiNiuEntity.class);
                                                            String thumbImage = "http://cdn.share.example/" + result.key;
                                                            Log.d("share_log", "请求成功视频缩略图地址=" + thumbImage);
                                                            uploadImage(f, key, thumbImage);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Images pass an empty thumbnail, which uploadImage
                                                // replaces with the image's own URL.
                                                uploadImage(f, result.key, thumbImage);
                                            }
                                        } else {
                                            // A token body without a key only hides the progress
                                            // bar; no toast is shown.
                                            handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
                                        }
                                    } else {
                                        handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                }
                            }, preferencesUtil.getString("userphone", null));
                        }
                    }
                }
                break;
            // The three tags act as one choice: the tapped one turns orange, the others gray, and
            // typeId takes its id.
            case R.id.t1:
                typeId = 2;
                t1.setTextColor(getResources().getColor(R.color.lightOrange));
                t2.setTextColor(getResources().getColor(R.color.light_gray));
                t3.setTextColor(getResources().getColor(R.color.light_gray));
                break;
            case R.id.t2:
                typeId = 3;
                t2.setTextColor(getResources().getColor(R.color.lightOrange));
                t1.setTextColor(getResources().getColor(R.color.light_gray));
                t3.setTextColor(getResources().getColor(R.color.light_gray));
                break;
            case R.id.t3:
                typeId = 6;
                t2.setTextColor(getResources().getColor(R.color.light_gray));
                t1.setTextColor(getResources().getColor(R.color.light_gray));
                t3.setTextColor(getResources().getColor(R.color.lightOrange));
                break;
            // The chosen tag comes back as a SquareType event handled by onEventMainThread.
            case R.id.moretv://选择标签
                showActivity(this, activity_vlook_select.class);
                break;
            // Each platform tile sets selShareType and highlights only itself, so at most one
            // platform is selected; the choice is read only after the server accepts the post.
            case R.id.weixinLy:
                selShareType = 1;
                weixinLy.setBackgroundResource(R.drawable.item_border_selected);
                weiboLy.setBackgroundResource(R.drawable.item_border);
                qqLy.setBackgroundResource(R.drawable.item_border);
                facebookLy.setBackgroundResource(R.drawable.item_border);
                pengyouquanLy.setBackgroundResource(R.drawable.item_border);
                twiLy.setBackgroundResource(R.drawable.item_border);
                weixinTv.setTextColor(getResources().getColor(R.color.lightOrange));
                weiboTv.setTextColor(getResources().getColor(R.color.taobao_black));
                qqtv.setTextColor(getResources().getColor(R.color.taobao_black));
                FacebookTv.setTextColor(getResources().getColor(R.color.taobao_black));
                wxPyqTv.setTextColor(getResources().getColor(R.color.taobao_black));
                TwitterTv.setTextColor(getResources().getColor(R.color.taobao_black));
                break;

            case R.id.weiboLy:
                selShareType = 2;
                weixinLy.setBackgroundResource(R.drawable.item_border);
                weiboLy.setBackgroundResource(R.drawable.item_border_selected);
                qqLy.setBackgroundResource(R.drawable.item_border);
                facebookLy.setBackgroundResource(R.drawable.item_border);
                pengyouquanLy.setBackgroundResource(R.drawable.item_border);
                twiLy.setBackgroundResource(R.drawable.item_border);
                weixinTv.setTextColor(getResources().getColor(R.color.taobao_black));
                weiboTv.setTextColor(getResources().getColor(R.color.lightOrange));
                qqtv.setTextColor(getResources().getColor(R.color.taobao_black));
                FacebookTv.setTextColor(getResources().getColor(R.color.taobao_black));
                wxPyqTv.setTextColor(getResources().getColor(R.color.taobao_black));
                TwitterTv.setTextColor(getResources().getColor(R.color.taobao_black));
                break;
            case R.id.qqLy:
                selShareType = 3;
                weixinLy.setBackgroundResource(R.drawable.item_border);
                weiboLy.setBackgroundResource(R.drawable.item_border);
                qqLy.setBackgroundResource(R.drawable.item_border_selected);
                facebookLy.setBackgroundResource(R.drawable.item_border);
                pengyouquanLy.setBackgroundResource(R.drawable.item_border);
                twiLy.setBackgroundResource(R.drawable.item_border);
                weixinTv.setTextColor(getResources().getColor(R.color.taobao_black));
                weiboTv.setTextColor(getResources().getColor(R.color.taobao_black));
                qqtv.setTextColor(getResources().getColor(R.color.lightOrange));
                FacebookTv.setTextColor(getResources().getColor(R.color.taobao_black));
                wxPyqTv.setTextColor(getResources().getColor(R.color.taobao_black));
                TwitterTv.setTextColor(getResources().getColor(R.color.taobao_black));
                break;
            case R.id.facebookLy:
                selShareType = 4;
                weixinLy.setBackgroundResource(R.drawable.item_border);
                weiboLy.setBackgroundResource(R.drawable.item_border);
                qqLy.setBackgroundResource(R.drawable.item_border);
                facebookLy.setBackgroundResource(R.drawable.item_border_selected);
                pengyouquanLy.setBackgroundResource(R.drawable.item_border);
                twiLy.setBackgroundResource(R.drawable.item_border);
                weixinTv.setTextColor(getResources().getColor(R.color.taobao_black));
                weiboTv.setTextColor(getResources().getColor(R.color.taobao_black));
                qqtv.setTextColor(getResources().getColor(R.color.taobao_black));
                FacebookTv.setTextColor(getResources().getColor(R.color.lightOrange));
                wxPyqTv.setTextColor(getResources().getColor(R.color.taobao_black));
                TwitterTv.setTextColor(getResources().getColor(R.color.taobao_black));
                break;
            case R.id.pengyouquanLy:
                selShareType = 5;
                weixinLy.setBackgroundResource(R.drawable.item_border);
                weiboLy.setBackgroundResource(R.drawable.item_border);
                qqLy.setBackgroundResource(R.drawable.item_border);
                facebookLy.setBackgroundResource(R.drawable.item_border);
                pengyouquanLy.setBackgroundResource(R.drawable.item_border_selected);
                twiLy.setBackgroundResource(R.drawable.item_border);
                weixinTv.setTextColor(getResources().getColor(R.color.taobao_black));
                weiboTv.setTextColor(getResources().getColor(R.color.taobao_black));
                qqtv.setTextColor(getResources().getColor(R.color.taobao_black));
                FacebookTv.setTextColor(getResources().getColor(R.color.taobao_black));
                wxPyqTv.setTextColor(getResources().getColor(R.color.lightOrange));
                TwitterTv.setTextColor(getResources().getColor(R.color.taobao_black));
                break;
            case R.id.twiLy:
                selShareType = 6;
                weixinLy.setBackgroundResource(R.drawable.item_border);
                weiboLy.setBackgroundResource(R.drawable.item_border);
                qqLy.setBackgroundResource(R.drawable.item_border);
                facebookLy.setBackgroundResource(R.drawable.item_border);
                pengyouquanLy.setBackgroundResource(R.drawable.item_border);
                twiLy.setBackgroundResource(R.drawable.item_border_selected);
                weixinTv.setTextColor(getResources().getColor(R.color.taobao_black));
                weiboTv.setTextColor(getResources().getColor(R.color.taobao_black));
                qqtv.setTextColor(getResources().getColor(R.color.taobao_black));
                FacebookTv.setTextColor(getResources().getColor(R.color.taobao_black));
                wxPyqTv.setTextColor(getResources().getColor(R.color.taobao_black));
                TwitterTv.setTextColor(getResources().getColor(R.color.lightOrange));
                break;
            default:
                break;
        }
    }

    /**
     * 上传图片
     *
     * @param f
     * @param key
     */
    private void uploadImage(final File f, String key, final String thumbImage) {
        ApiUtils.uploadToQiNiu(f, System.currentTimeMillis() + "", key, new UpCompletionHandler() {
            @Override
            public void complete(String fileKey, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                if (responseInfo != null) {
                    Log.e(TAG, "七牛上传的结果 ：" + responseInfo);
                }
                if (jsonObject == null) {
                    handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                } else {
                    Log.e(TAG, "七牛上传的结果 ：" + jsonObject.toString());
                    QiNiuEntity result = JSON.parseObject(jsonObject.toString(), QiNiuEntity.class);
                    // The fixed base address plus the key returned by the upload gives the public
                    // URL.
                    String imgUrl = "http://cdn.share.example/" + result.key;
                    String thumbImageUrl = thumbImage;
                    if (postType.equals("image")) {
                        thumbImageUrl = imgUrl;
                        Log.d("share_log", "请求成功图片地址=" + imgUrl);
                    } else if (postType.equals("video")) {
                        thumbImageUrl = imgUrl;
                        imgUrl = thumbImage;
                        Log.d("share_log", "请求成功视频地址=" + thumbImageUrl);
                        Log.d("share_log", "请求成功视频缩略图地址=" + imgUrl);
                    }
                    String desc = descEdt.getText().toString().trim();
                    // A blank description is sent as null rather than as an empty string.
                    if (StringUtil.isEmpty(desc)) {
                        desc = null;
                    }
                    String from = null;
                    if (maker != null) {
                        from = maker;
                    }
                    if (model != null) {
                        from = model;
                    }
                    ApiUtils.SendShareData(new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (responseInfo != null && responseInfo.result != null) {
                                Log.d("share_log", "分享成功" + responseInfo.result);
                                // The platform share starts only when a platform was chosen and
                                // the server answered with a share URL.
                                if (selShareType != -1) {//已选择第三方分享平台
                                    ShareOkResult result = JSON.parseObject(responseInfo.result, ShareOkResult.class);
                                    if (result != null && result.data != null) {
                                        String shareurl = result.data.shareurl;
                                        String imagePath;
                                        String desc = descEdt.getText().toString().trim();
                                        // Platforms get the local file, the keyframe for videos,
                                        // rather than the uploaded URL.
                                        if (postType.equals("video")) {
                                            imagePath = Constant.z_constant.temp_path + "/tmp.jpg";
                                        } else {
                                            imagePath = path;
                                        }
                                        ShareImageToThirdPlatformByOnkeyShare(selShareType, shareurl, desc, imagePath);
                                    }
                                }
                                // Sent right after starting the platform share, so the screen
                                // closes without waiting for that share's outcome.
                                handler.sendEmptyMessage(MESSAGE_SHARE_SUCCESS);
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // A failed report only hides the progress bar.
                            handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
                        }
                    }, preferencesUtil.getString("userid", null), desc, thumbImageUrl, typeId + "", address, imgUrl, from, mapUrl, postType);
                }
            }
        });
    }

    /**
     * Created on the main thread together with the activity, so its messages run there; worker
     * threads and network callbacks use it to reach the views. The switch mixes named constants
     * with the literals 0 and 10.
     */
    Handler handler = new Handler() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached only after LoadGPS parsed a location; it is skipped when the activity is
                // finishing, and on API 17 and later also when it is already destroyed, since
                // isDestroyed() exists only from API 17.
                case 10:
                    if (this != null && !ShareActivity.this.isFinishing()) {
                        if (Build.VERSION.SDK_INT >= 17) {
                            if (isDestroyed()) {

                            } else {
                                // mapUrl is "longitude,latitude", the reverse of LatLonPoint's
                                // order; a point at latitude 10.5 and longitude 20.25 gives
                                // "20.25,10.5".
                                mapUrl = gpsLatLng.longitude + "," + gpsLatLng.latitude;
                                geocoderSearch = new GeocodeSearch(ShareActivity.this);
                                geocoderSearch.setOnGeocodeSearchListener(ShareActivity.this);
                                latLonPoint = new LatLonPoint(gpsLatLng.latitude, gpsLatLng.longitude);
                                getAddress(latLonPoint);
                            }

                        } else {
                            // Before API 17 the same geocode setup runs without the destroyed
                            // check.
                            mapUrl = gpsLatLng.longitude + "," + gpsLatLng.latitude;
                            geocoderSearch = new GeocodeSearch(ShareActivity.this);
                            geocoderSearch.setOnGeocodeSearchListener(ShareActivity.this);
                            latLonPoint = new LatLonPoint(gpsLatLng.latitude, gpsLatLng.longitude);
                            getAddress(latLonPoint);
                        }
                    }

                    break;
                case MESSAGE_STOP_PROGRESS:
                    progressBar.setVisibility(View.GONE);
                    break;
                // Final success for the media path and for trips without a platform: the custom
                // toast, then the screen closes.
                case MESSAGE_SHARE_SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    cToast();
                    finish();
                    break;
                // Shown when a platform reports completion; the screen may already be closed by
                // then.
                case MESSAGE_SHARE_SUCCESSEX:
                    Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_SHARE_FAILERE:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(ShareActivity.this, "上传失败,请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                // Sent by onEventMainThread after a tag is chosen. Ids 3 and 6 highlight the
                // matching fixed tag; any other id relabels t1 with the chosen name, so a name
                // "Road" shows "#Road#", and highlights it.
                case 0:
                    if (typeId == 3) {
                        t2.setTextColor(getResources().getColor(R.color.lightOrange));
                        t1.setTextColor(getResources().getColor(R.color.light_gray));
                        t3.setTextColor(getResources().getColor(R.color.light_gray));
                    } else if (typeId == 6) {
                        t3.setTextColor(getResources().getColor(R.color.lightOrange));
                        t2.setTextColor(getResources().getColor(R.color.light_gray));
                        t1.setTextColor(getResources().getColor(R.color.light_gray));
                    } else {
                        t1.setText("#" + typeName + "#");
                        t1.setTextColor(getResources().getColor(R.color.lightOrange));
                        t2.setTextColor(getResources().getColor(R.color.light_gray));
                        t3.setTextColor(getResources().getColor(R.color.light_gray));
                    }
                    break;
                case QiNiuUploadFail: {
                    Log.e(TAG, "handleMessage : QiNiuUploadFail");
                    ToastUtil.getShortToast(ShareActivity.this, R.string.share_failed);
                    break;
                }
                // msg.obj carries the GPS file's CDN URL; a fresh token is fetched before the map
                // screenshot is uploaded, and the screenshot method reports its own failures.
                case QiNiuUploadSuccess: {
                    Log.e(TAG, "handleMessage : QiNiuUploadSuccess");
                    final String gpsUrl = (String) msg.obj;
                    ApiUtils.getQiNiuToken(new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            Log.e(TAG, "七牛token 获取成功");
                            TokenResult result = JSON.parseObject(responseInfo.result, TokenResult.class);
                            UploadScreenShotToQiNiu(gpsUrl, result);


                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                            Log.e(TAG, "七牛token 获取失败 : " + s);
                        }
                    }, preferencesUtil.getString("userphone", null));
                    break;
                }
                // The screen closes after this toast.
                case NO_CLIENT: {
                    Toast.makeText(ShareActivity.this, getString(R.string.share_failed) + ",请检测是否安装微信客户端", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                }
                // Sent by UploadToMehome when a platform is chosen, so the activity stays open
                // while that share starts.
                case MESSAGE_SHARE_SUCCESS_NOFINISH: {
                    progressBar.setVisibility(View.GONE);
                    cToast();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * ShareSDK分享
     *
     * @param selShareType
     */
    private void ShareImageToThirdPlatformByOnkeyShare(int selShareType, String shareUrl, String content, String imageUrl) {
        ShareSDK.initSDK(this);


        switch (selShareType) {//selShareType{ 1:微信，2:微博，3:qq,4:facebook，5:朋友圈，6:twitter}
            case 1:
                // 检查微信是否可用
                platform = ShareSDK.getPlatform(this, Wechat.NAME);
                // When isValid() is true only the toast is shown and nothing is shared; otherwise
                // a webpage share is sent with the description as title and the share URL as both
                // text and link.
                if (platform.isValid()) {
                    Toast.makeText(this, "没有微信客户端", Toast.LENGTH_SHORT).show();
                } else {
                    Wechat.ShareParams sp = new Wechat.ShareParams();
                    sp.setTitle(content);
                    sp.setText(shareUrl);
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setUrl(shareUrl);
                    if (!StringUtil.isEmpty(imageUrl)) {
                        sp.setImagePath(imageUrl);
                    }
                    platform.setPlatformActionListener(this);
                    platform.share(sp);
                }
                break;
            case 2://微博
                WeiboShare(shareUrl, imageUrl);
                break;
            case 3://qq
                // QQ uses the description as both title and text, with the share URL as the title
                // link.
                QQ.ShareParams qqsp = new QQ.ShareParams();
                qqsp.titleUrl = shareUrl;
                qqsp.title = content;
                qqsp.text = content;
                if (!StringUtil.isEmpty(imageUrl)) {
                    qqsp.imagePath = imageUrl;
                }
                Platform qqs = ShareSDK.getPlatform(this, QQ.NAME);

                qqs.setPlatformActionListener(this);
                qqs.share(qqsp);
                break;
            case 4://facebook
                FaceBookShare(shareUrl, imageUrl);
                break;
            case 5://朋友圈
                // Moments gets the same webpage share as WeChat: description as title, share URL
                // as text and link.
                WechatMoments.ShareParams ps = new WechatMoments.ShareParams();
                ps.title = content;
                ps.text = shareUrl;

                ps.shareType = Platform.SHARE_WEBPAGE;
                ps.url = shareUrl;

                if (!StringUtil.isEmpty(imageUrl)) {
                    ps.imagePath = imageUrl;
                }

                Platform wechats = ShareSDK.getPlatform(this, WechatMoments.NAME);

                wechats.setPlatformActionListener(this);
                wechats.share(ps);
                break;
            case 6:
                TwitterShare(shareUrl, imageUrl);
                break;
            default:
                break;
        }
    }

    /**
     * 微博分享
     *
     * @param content 分享的title数据
     */
    private void WeiboShare(String content, String imageUrl) {
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(false);
        oks.setPlatform(SinaWeibo.NAME);
        oks.setUrl(content);
        if (!StringUtil.isEmpty(imageUrl)) {
            oks.setImagePath(imageUrl);
        }
        oks.setText(content);
        oks.setCallback(this);
        // 启动分享GUI
        oks.disableSSOWhenAuthorize();
        oks.show(this);
    }

    /**
     * FaceBook 分享
     *
     * @param content 分享的title数据
     */
    private void FaceBookShare(String content, String imageUrl) {
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(false);
        if (!StringUtil.isEmpty(imageUrl)) {
            oks.setImagePath(imageUrl);
        }
        oks.setPlatform(Facebook.NAME);
        oks.setText(content);
        oks.setUrl(content);
        oks.setCallback(this);
        oks.disableSSOWhenAuthorize();
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Twitter 分享
     *
     * @param content 分享的title数据
     */
    private void TwitterShare(String content, String imageUrl) {
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(false);
        if (!StringUtil.isEmpty(imageUrl)) {
            oks.setImagePath(imageUrl);
        }
        oks.setPlatform(Twitter.NAME);
        oks.setText(content);
        oks.setUrl(content);
        oks.setCallback(this);
        oks.disableSSOWhenAuthorize();
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * eventbus订阅者线程订阅方法
     *
     * @param event
     */
    public void onEventMainThread(SquareType event) {
        if (event != null) {
            Log.d("share_log", "传递成功");
            typeName = event.name;
            typeId = event.id;
            handler.sendEmptyMessage(0);
        }
    }

    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 分享文本
     *
     * @param v
     */
    public void shareText(View v) {
        // Opens the system chooser with a fixed plain-text message.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my Share text.");
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * 分享单张图片
     *
     * @param v
     */
    public void shareSingleImage(View v) {
        // Shares test.jpg from the external storage root as a file URI through the system chooser;
        // the file is not checked for existence.
        String imagePath = Environment.getExternalStorageDirectory() + File.separator + "test.jpg";
        File file = new File(imagePath);
        Uri imageUri = Uri.fromFile(file);
        Log.d("share", "uri:" + imageUri);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * 分享多张图片
     *
     * @param v
     */
    public void shareMultipleImage(View v) {
        // Sends three fixed files from the external storage root with ACTION_SEND_MULTIPLE; the
        // local path hides the field of the same name.
        ArrayList<Uri> imageUris = new ArrayList<>();
        String path = Environment.getExternalStorageDirectory() + File.separator;
        File file1 = new File(path + "australia_1.jpg");
        imageUris.add(Uri.fromFile(file1));
        File file2 = new File(path + "australia_2.jpg");
        imageUris.add(Uri.fromFile(file2));
        File file3 = new File(path + "australia_3.jpg");
        imageUris.add(Uri.fromFile(file3));

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * "longitude,latitude" string built in handler case 10 and sent with image and video shares;
     * null when no location was parsed.
     */
    private String mapUrl = null;

    /**
     * 获取视频缩略图
     *
     * @param filePath 文件的地址
     * @param time     以毫秒为单位
     */
    public void getKeyFrame(String filePath, long time) {
        // On a corrupt or unreadable video, both exception types are swallowed and this call
        // writes nothing; release() runs in finally, so the retriever is freed on every path.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            Bitmap bitmap = retriever.getFrameAtTime(time);
            BitmapUtil.saveBitmapToSDCard(bitmap, Constant.z_constant.temp_path + "/tmp.jpg");
        } catch (IllegalArgumentException ex) {// Assume this is a corrupt video file
        } catch (RuntimeException ex) {// Assume this is a corrupt video file
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {

            }
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Moves the success toast onto the main thread through handler.
        handler.sendEmptyMessage(MESSAGE_SHARE_SUCCESSEX);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // WeChat and Moments errors are reported as no WeChat client and close the screen; errors
        // from other platforms show the share-failed toast.
        Log.d("share_log", "分享失败的原因是什么？？？");
        if (platform.getName() == Wechat.NAME || platform.getName() == WechatMoments.NAME) {
            handler.sendEmptyMessage(NO_CLIENT);
        } else {
            handler.sendEmptyMessage(QiNiuUploadFail);
        }
    }

    /**
     * A cancelled platform share is ignored.
     */
    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * Taken from the launching intent in LoadData and read in initData.
     */
    private String action = null;
    private Bundle extras = null;

    private void ShareYouji() {

        // First step of the trip chain: fetch a token, then build and upload the GPS file. A false
        // result means the chain stopped before the upload began, so the failure toast is raised
        // here; later steps report their own outcomes.
        ApiUtils.getQiNiuToken(new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "七牛token 获取成功");
                TokenResult result = JSON.parseObject(responseInfo.result, TokenResult.class);
                boolean jieguo = UploadYoujiToQiNiu(result);
                if (!jieguo) {
                    handler.sendEmptyMessage(QiNiuUploadFail);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, "七牛token 获取失败 : " + s);
                handler.sendEmptyMessage(QiNiuUploadFail);
            }
        }, preferencesUtil.getString("userphone", null));
    }

    /**
     * 上传截屏到七牛
     *
     * @param gpsQiNiuUrl 七牛上GPS文件地址
     * @param tokenResult
     */
    private boolean UploadScreenShotToQiNiu(final String gpsQiNiuUrl, TokenResult tokenResult) {
        if (tokenResult == null || tokenResult.key == null) {
            Log.e(TAG, "TokenResult is null");
            handler.sendEmptyMessage(QiNiuUploadFail);
            return false;
        }
        File shot = new File(Constant.z_constant.TEMP_AMAP_SCREEN_SHORT);
        if (!shot.exists()) {
            Log.e(TAG, "地图截屏不存在");
            handler.sendEmptyMessage(QiNiuUploadFail);
            return false;
        }
        ApiUtils.uploadToQiNiu(shot, System.currentTimeMillis() + shot.getName(), tokenResult.key, new UpCompletionHandler() {
            @Override
            public void complete(String fileKey, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                if (responseInfo != null) {
                    Log.e(TAG, "七牛截屏上传的结果 ：" + responseInfo);
                }
                if (jsonObject == null) {
                    Log.e(TAG, "七牛截屏上传失败");
                    Message msg = Message.obtain();
                    msg.what = QiNiuUploadFail;
                    handler.sendMessage(msg);

                } else {
                    Log.e(TAG, "七牛截屏上传的结果 ：" + jsonObject.toString());
                    QiNiuEntity result = JSON.parseObject(jsonObject.toString(), QiNiuEntity.class);
                    if (result == null) {
                        Message msg = Message.obtain();
                        msg.what = QiNiuUploadFail;
                        handler.sendMessage(msg);
                    } else {
                        String screenShot = "http://cdn.share.example/" + result.key;
                        Log.e(TAG, "截屏文件在七牛上的地址=" + screenShot);
                        UploadToMehome(gpsQiNiuUrl, screenShot);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 生成游记GPS文件并上传到七牛
     *
     * @param tokenResult
     */
    private boolean UploadYoujiToQiNiu(TokenResult tokenResult) {
        // Builds the trip's GPS file and starts its upload. Bytes for dataRaw come from notesDB;
        // each '!' byte marks a record start, each record is a fixed-size window, and the records
        // are written as a JSON string array prefixed with "APP.GPSDATA=". Returns false when any
        // step before the upload fails; on upload success handler gets QiNiuUploadSuccess carrying
        // the file's URL, and true only means the upload was started.
        String JsonArrayLine;
        Log.e(TAG, "UploadYoujiToQiNiu");
        if (tokenResult == null || tokenResult.key == null) {
            Log.e(TAG, "TokenResult is null");
            return false;
        }

        byte[] data = notesDB.getBytePathByDateRaw(dataRaw);
        if (data == null) {
            Log.e(TAG, "获取数据库信息失败");
            return false;
        }
        File youjiFile;
        File GPS_path = new File(Constant.SDPath.PATH_GPS);
        // If the directory cannot be created, createNewFile below fails and the method returns
        // false.
        if (!GPS_path.exists()) {
            boolean mkdirsResult = GPS_path.mkdirs();
            Log.e(TAG, "GPS文件夹创建结果 : " + mkdirsResult);
        }
        // The millisecond prefix keeps names apart between shares of the same trip; a file with
        // the same name is deleted first.
        youjiFile = new File(Constant.SDPath.PATH_GPS, System.currentTimeMillis() + dataRaw + "");
        if (youjiFile.exists()) {
            boolean deleteResult = youjiFile.delete();
            Log.e(TAG, deleteResult + "");

        }
        boolean createResult;
        try {
            createResult = youjiFile.createNewFile();
            if (!createResult) {
                Log.e(TAG, "文件创建失败");
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            return false;
        }

        /**
         * 将GPS二进制数据根据标志划成字符串
         */
        try {
            Log.e(TAG, "确认叹号的坐标 ");

            List<Integer> FlagIndex = new ArrayList<>();
            int i;
            // Collects the offset of each '!' byte; each record starts just after one.
            for (i = 0; i < data.length; i++) {
                if ((char) data[i] == '!') {
                    FlagIndex.add(i);
                }
            }
            Log.e(TAG, "共找到 " + FlagIndex.size() + "个叹号");

            // Record size is picked per file: the first 53-byte window, cut from its first '2', is
            // split on commas, and exactly seven fields select 53 bytes (hasAltitudeIndex),
            // anything else 47. If the window has no '2', substring(-1) throws and the outer catch
            // returns false.
            String tempLine = new String(SomeUtils.subBytes(data, 0,
                    hasAltitudeIndex));
            tempLine = tempLine.substring(tempLine.indexOf("2"));
            Log.d("share_log", "有无海拔" + tempLine);
            if (tempLine.split(",").length == 7) {
                ParseGpsIndex = hasAltitudeIndex;
            } else {
                ParseGpsIndex = noAltitudeIndex;
            }
            // The record before the first '!' is taken from offset 0 and trimmed to start at its
            // first '2'.
            String firstLine = new String(SomeUtils.subBytes(data, 0, ParseGpsIndex));
            firstLine = firstLine.substring(firstLine.indexOf("2"));
            Log.d("share_log", "firstLine-------------------------" + firstLine);
            List<String> RawLines = new ArrayList<>();
            RawLines.add(firstLine);
            for (i = 0; i < FlagIndex.size(); i++) {
                int init;//开始位置
                String buff;
                try {
                    // Example: a '!' at offset 100 with 47-byte records gives a window starting at
                    // offset 101.
                    init = FlagIndex.get(i) + 1;        //去掉叹号
                    buff = new String(SomeUtils.subBytes(data, init, ParseGpsIndex));
                    RawLines.add(buff);

                } catch (Exception e) {
                    Log.e(TAG, e.toString());

                }
            }
            Log.e(TAG, "开始写入dat文件");
            // Example content: APP.GPSDATA=["2...","2..."], one string per record in byte order.
            JSONArray jsonArray = new JSONArray();
            for (String line : RawLines) {
                jsonArray.put(line);
            }
            try {
                JsonArrayLine = jsonArray.toString();
                FileWriter fileWriter = new FileWriter(youjiFile);
                fileWriter.write("APP.GPSDATA=" + JsonArrayLine);
                fileWriter.close();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                ToastUtil.getShortToast(this, R.string.youji_too_long);
                e.printStackTrace();
                return false;
            }
            Log.e(TAG, "文件生成完毕");
        } catch (Exception e) {
            Log.e(TAG, "生成dat文件出错 : " + e.toString());
            e.printStackTrace();
            return false;
        }
        // The object name is the local file name.
        ApiUtils.uploadToQiNiu(youjiFile, youjiFile.getName(), tokenResult.key, new UpCompletionHandler() {
            @Override
            public void complete(String fileKey, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                if (responseInfo != null) {
                    Log.e(TAG, "七牛上传的结果 ：" + responseInfo);
                }
                if (jsonObject == null) {
                    Log.e(TAG, "七牛上传失败");
                    Message msg = Message.obtain();
                    msg.what = QiNiuUploadFail;
                    handler.sendMessage(msg);

                } else {
                    Log.e(TAG, "七牛上传的结果 ：" + jsonObject.toString());
                    QiNiuEntity result = JSON.parseObject(jsonObject.toString(), QiNiuEntity.class);
                    if (result == null) {
                        Message msg = Message.obtain();
                        msg.what = QiNiuUploadFail;
                        handler.sendMessage(msg);
                    } else {
                        String gpsFileUrl = "http://cdn.share.example/" + result.key;
                        Log.e(TAG, "请求成功文件在七牛上的地址=" + gpsFileUrl);
                        Message msg = Message.obtain();
                        msg.obj = gpsFileUrl;
                        msg.what = QiNiuUploadSuccess;
                        handler.sendMessage(msg);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 上报分享服务器
     *
     * @param QiNiuGpsUrl 七牛上的GPS文件地址
     * @param QiNiuMapUrl 七牛上的截屏地址
     */
    public void UploadToMehome(String QiNiuGpsUrl, final String QiNiuMapUrl) {
        // Posts the trip as a form to the share server with the user id, the description, the GPS
        // file URL as "url", the category as "cid", an empty "gps" and the screenshot URL as
        // "image". Without a chosen platform, success closes the screen; otherwise the screen
        // stays open and the returned share URL is shared with the screenshot URL as the image. A
        // failed post shows the upload-failed toast.
        KJHttp kjHttp = new KJHttp();
        HttpParams httpParams = new HttpParams();
        httpParams.put("uid", preferencesUtil.getString("userid", ""));
        Log.e(TAG, preferencesUtil.getString("userid", ""));
        httpParams.put("desc", descEdt.getText().toString().trim());
        httpParams.put("url", QiNiuGpsUrl);
        httpParams.put("cid", typeId + "");
        httpParams.put("gps", "");
        httpParams.put("image", QiNiuMapUrl);//地图截屏
        kjHttp.post("http://api.share.example/app/sharesub", httpParams, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.e(TAG, t);
                if (selShareType == -1) {//未选择分享平台则直接结束
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_SHARE_SUCCESS;
                    handler.sendMessage(msg);
                }else{
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_SHARE_SUCCESS_NOFINISH;
                    handler.sendMessage(msg);
                    ShareOkResult result = JSON.parseObject(t, ShareOkResult.class);
                    if (result != null && result.data != null) {
                        String shareurl = result.data.shareurl;
                        String desc = descEdt.getText().toString().trim();
                        ShareImageToThirdPlatformByOnkeyShare(selShareType, shareurl, desc, QiNiuMapUrl);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Log.e(TAG, "上报分享服务器失败 : " + strMsg);
                handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
            }
        });

    }

    /**
     * Record sizes in bytes for the two GPS record layouts; ParseGpsIndex starts at 47 and is
     * reassigned for each file in UploadYoujiToQiNiu.
     */
    final int noAltitudeIndex = 47;
    final int hasAltitudeIndex = 53;
    int ParseGpsIndex = noAltitudeIndex;

    //自定义toast
    public void cToast() {
        // Shows a centred custom toast, offset 12 and 40 pixels, saying the post was submitted and
        // awaits review; both success messages in handler use it.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_layout,
                findViewById(R.id.toast_ly));
        ImageView view = layout.findViewById(R.id.t_icon);
        TextView title = layout.findViewById(R.id.t_content);
        title.setText("提交成功，请等待审核");
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 12, 40);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }


}
