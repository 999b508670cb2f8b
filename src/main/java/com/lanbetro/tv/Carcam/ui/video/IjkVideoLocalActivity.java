/*
 * Plays one dashcam clip in an ijkplayer IjkVideoView and shows the car's GPS track on an AMap map
 * that follows playback. When type is -1 the clip is the local file in strVideoUrl; otherwise it
 * is the shared Constant.CarRecordContant.strUrlPlay. initWithSavedInstanceState sets up the map
 * and, on an RxJava io thread, fills LatLngList with one point per second through initGps.
 * initData reads the intent, builds the views and starts playback through playAnPause. While
 * playing, the run ticker calls showVideoTime about once a second, which updates labels and seek
 * bar, hides idle landscape controls, and posts the position to zHandler to move the map marker.
 * The static state in Constant.CarRecordContant (strUrlPlay, mVideoInfo, CuteList) and EventBus
 * events link this screen to the download tasks.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.ui.share.ShareActivity;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;
import com.lanbetro.tv.Carcam.ui.video.process.VideoProcessActivity;
import com.lanbetro.tv.Carcam.ui.video.process.util.ClipUtil;
import com.lanbetro.tv.Carcam.ui.view.CustomTitleView;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

/**
 * Implements View.OnClickListener so a single onClick method handles every button, switching on
 * the view id.
 */
public class IjkVideoLocalActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 日志TAG
     */
    public static final String TAG = "IjkVideoLocalActivity";

    private static final int SURFACE_BEST_FIT = 0;

    /**
     * Message code for handlerRecord that runs changeSurfaceSize; setSurfaceSize sends it after
     * storing the new video size.
     */
    private static final int SURFACE_SIZE = 3;

    /**
     * Message codes for handlerRecord that call ShowTimeView and HideTimeView; playlocal and
     * playsel send SHOW_TIME_VIEW after starting playback.
     */
    private static final int SHOW_TIME_VIEW = 4;

    private static final int HIDE_TIME_VIEW = 5;

    /**
     * Used both as a handlerRecord message code, which shows the loading spinner, and as an
     * nPlayState value meaning a clip was started or resumed.
     */
    private static final int OPENING = 6;

    private static final int LIVING = 7;

    private static final int PLAYRECOEDED = 8;

    /**
     * nPlayState value set when playAnPause pauses; while it holds, the next play press calls
     * videoView.start() to resume instead of loading the path again.
     */
    private static final int PAUSED = 9;

    /**
     * Milliseconds counted by showVideoTime while the player reports position 0 but a known
     * duration; it grows by 500 per call and is cleared whenever a real position arrives and in
     * onDestroy.
     */
    static int nTimeCurrent = 0;

    @BindView(id = R.id.video_view)
    private IjkVideoView videoView;

    @BindView(id = R.id.textframe)
    private RelativeLayout textframe;

    @BindView(id = R.id.tohertooly)
    private LinearLayout tohertooly;

    @BindView(id = R.id.wei_btn)
    private ImageView wei_btn;

    @BindView(id = R.id.mainlv2)
    private RelativeLayout mainlv2;

    @BindView(id = R.id.camera_icon)
    private ImageView camera_icon;

    @BindView(id = R.id.cut_btn)
    ImageView cutBtn;

    @BindView(id = R.id.downloadIcon)
    ImageView downloadIcon;

    @BindView(id = R.id.all_screen_downt)
    TextView downloadText;

    /**
     * When true, showVideoTime and the time refresh at the end of handlerRecord leave the labels
     * alone; playlocal and playsel both set it false.
     */
    static boolean bLive = false;
    private RelativeLayout mainlv;

    View mback;
    @BindView(id = R.id.back2)
    View mback2;
    private View rescan;
    private TextView title;
    private View mLayout;
    /**
     * Last video size and aspect ratio from setSurfaceSize, applied again in
     * onConfigurationChanged after a rotation.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private int mSarNum;
    private int mSarDen;

    private PreferencesUtil preferencesUtil;

    private ImageView btnPlayPause, play_icon_big;
    /**
     * Static current-time and total-time labels, written by showVideoTime and by the completion
     * listener.
     */
    private static TextView mTextTime;
    private static TextView mTotalTime;
    public TextView play_state;
    private View snapShot, del_localfile;
    private TextView tv_resolution;

    @BindView(id =R.id.downloadBtn)
    private LinearLayout downloadBtn;

    @BindView(id = R.id.shareBtn)
    private LinearLayout shareBtn;

    @BindView(id = R.id.snapShotBig)
    private LinearLayout snapShotBig;

    @BindView(id = R.id.share_btn)
    private ImageView share_btn;

    private ErrorDialog exitDialog;
    private OrientationEventListenerImpl orientationEventListenerImpl;

    public static int nGalleryCur = 0;

    /**
     * Seek bar shared statically; its getMax() is the scale used to map between bar progress and
     * milliseconds in both directions.
     */
    public static SeekBar sBar = null;
    ProgressBar progress;
    private boolean isRunRecording;
    private TextView curtimetv;
    /**
     * Playback state shared across instances: OPENING after start, PAUSED after pause; onDestroy
     * resets it to 0, so the next screen's first playAnPause loads the clip afresh.
     */
    static int nPlayState = OPENING;

    @BindView(id = R.id.tv_location)
    private TextView tv_location;
    @BindView(id = R.id.container_map)
    private RelativeLayout container_map;

    private MapView AMapView;
    private AMap aMap;
    private MarkerOptions markerOptions;
    private OfflineMapManager offlineMapManager;
    /**
     * Map points indexed by second of the clip: entry n is the position n seconds in. It is filled
     * on the io thread by initGps and read on the main thread by zHandler.
     */
    private List<LatLng> LatLngList = new ArrayList<LatLng>();
    /**
     * Message codes handled by zHandler: move the marker, show a no-GPS toast, show a
     * no-network/no-offline-map toast.
     */
    private final int MESSAGE_REFRESH_GAODE = 12347;
    private final int MESSAGE_NO_GPS = 12348;
    private final int MESSAGE_NO_OFFLINE_MAP = 12349;

    CustomTitleView myView;
    ImageView prethumbnail;
    /**
     * Marker now on the map; zHandler removes it before adding the next one, so only one position
     * marker is shown.
     */
    Marker NowMarker = null;
    private ImageView fullscrImg;

    /**
     * Countdown of showVideoTime calls before the landscape controls auto-hide; each touch on the
     * video resets it to 5.
     */
    private int sec = 5;

    boolean bPlayEvent = false;
    String strVideoUrl = null;
    /**
     * Serializable bean from the intent; posted on EventBus when the snapshot or download button
     * closes this screen.
     */
    private OnlineVideoBean bean = null;
    /**
     * -1 marks a local file played from strVideoUrl; any other value means the clip comes from
     * Constant.CarRecordContant.strUrlPlay and enables download controls.
     */
    int type = -1;


    /**
     * Handler created during construction on the main thread, so its messages run on the main
     * looper; it does the map and toast work for showVideoTime and initGps.
     */
    private Handler zHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REFRESH_GAODE:
                    // msg.obj is the playback position in ms; integer division picks the second,
                    // e.g. 12750 ms gives index 12. Positions past the last GPS point leave the
                    // marker where it is.
                    int progress = (int) msg.obj;
                    int second = progress / 1000;
                    Log.e(TAG, "刷新地图 : " + second + " : " + LatLngList.size());
                    try {
                        if (second < LatLngList.size()) {
                            // Animates over 250 ms to zoom level 15 centred on that second's
                            // point; the callback takes no action on finish or cancel.
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                            LatLngList.get(second), 15),
                                    250, new AMap.CancelableCallback() {

                                        @Override
                                        public void onFinish() {

                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });

                            // The old marker is removed before the new one is added, so the map
                            // never shows more than one.
                            if(NowMarker!=null)
                                NowMarker.remove();
                            NowMarker = aMap.addMarker(
                                    markerOptions.position(
                                            LatLngList.get(second))
                            );
                        }
                    }catch (Exception e){

                        Log.e(TAG, e.toString());
                    }
                    break;
                case MESSAGE_NO_GPS:
                    ToastUtil.getShortToast(IjkVideoLocalActivity.this, R.string.no_gps_found);
                    break;
                case MESSAGE_NO_OFFLINE_MAP:
                    ToastUtil.getShortToast(IjkVideoLocalActivity.this, R.string.noNetnoOffmap);
                    break;
            }
        }
    };

    @Override
    public void setRootView() {
        super.setContentView(R.layout.activity_ijk_localplayer);

    }


    @Override
    public void initWithSavedInstanceState(Bundle saveInstanceState) {
        super.initWithSavedInstanceState(saveInstanceState);

        //地图显示隐藏动画
        Animation map_vanish = AnimationUtils.loadAnimation(this, R.anim.map_vanish);
        Animation man_showup = AnimationUtils.loadAnimation(this, R.anim.map_showup);
        map_vanish.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e(TAG, "地图隐藏动画结束");
                container_map.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        man_showup.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.e(TAG, "地图显示动画结束");
                container_map.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Tapping the location label toggles the map, choosing the animation from the container's
        // current visibility.
        tv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (container_map.getVisibility() != View.VISIBLE) {
                    container_map.startAnimation(man_showup);
                } else {
                    container_map.startAnimation(map_vanish);
                }
            }
        });

        // One MarkerOptions with the marker icon is built here and reused; zHandler only changes
        // its position for each new marker.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.realtime_marker);
        markerOptions = new MarkerOptions();
        markerOptions.icon(bitmapDescriptor);
        markerOptions.draggable(false);
        initGaoDeMap(saveInstanceState);

    }

    @Override
    public void initData() {
        super.initData();

        // Preferences hold the "isshowdialog" flag read by the wifi-state handler in
        // onEventMainThread.
        preferencesUtil = new PreferencesUtil(this);
        cutBtn.setOnClickListener(this);
        camera_icon.setOnClickListener(this);
        snapShotBig.setOnClickListener(this);

        // Intent extras: "videourl" is the path or URL, "type" defaults to -1 (local file), and
        // "bean" is posted back when the screen closes via snapshot or download.
        strVideoUrl = getIntent().getStringExtra("videourl");
        type = getIntent().getIntExtra("type", -1);
        bean = (OnlineVideoBean) getIntent().getSerializableExtra("bean");
        Log.d("zwh", "播放地址" + strVideoUrl);

        // The ijkplayer native libraries must be loaded before the IjkVideoView plays anything, so
        // this comes before setupView and playAnPause.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // setupView must run first because it looks up snapShot, which the type check below uses.
        setupView();


        // Local files show sharing but hide the snapshot button; remote clips show the snapshot
        // button and hide share, wei and cut.
        if (type == -1) {
            snapShot.setVisibility(View.GONE);
            share_btn.setVisibility(View.VISIBLE);
        } else {
            snapShot.setVisibility(View.VISIBLE);
            share_btn.setVisibility(View.INVISIBLE);
            wei_btn.setVisibility(View.GONE);
            cutBtn.setVisibility(View.GONE);
        }
        share_btn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        // ProEvent iterates CuteList, so it is created here if it does not exist yet.
        if (Constant.CarRecordContant.CuteList == null) {
            Constant.CarRecordContant.CuteList = new ArrayList<Integer>();
        }

        // 返回按钮事件
        mback = this.findViewById(R.id.back);
        mback.setOnClickListener(this);

        mback2.setOnClickListener(this);

        // Registers onEventMainThread for BusEvents; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // nPlayState is never PAUSED on entry and nothing is playing yet, so this loads and starts
        // the clip through playlocal or playsel.
        playAnPause();
    }


    /**
     * 初始化gps数据并初始化高德离线地图
     *
     * @param saveInstanceState
     */
    private void initGaoDeMap(Bundle saveInstanceState) {
        Log.e(TAG, "gps数据开始初始化");
        // The offline map manager is used by initGps to check whether offline maps exist for the
        // trip's cities.
        offlineMapManager = new OfflineMapManager(this, new MOfflineMapListener());
        AMapView = findViewById(R.id.AMapView);
        // MapView needs its lifecycle forwarded; onResume, onPause, onSaveInstanceState and
        // onDestroy forward the other calls.
        AMapView.onCreate(saveInstanceState);
        // The sensor listener is enabled here and disabled in onDestroy; it rotates the screen
        // only while system auto-rotate is on.
        orientationEventListenerImpl =
                new OrientationEventListenerImpl(this);
        orientationEventListenerImpl.enable();
        if (aMap == null) {
            aMap = AMapView.getMap();
        }

        aMap.getUiSettings().setZoomControlsEnabled(false);

        // The clip name comes from strVideoUrl when type is -1, otherwise from the shared
        // strUrlPlay, using the field values at the time of this call.
        String VideoName = "";
        if (type == -1) {
            VideoName = strVideoUrl;
        } else {
            VideoName = Constant.CarRecordContant.strUrlPlay;
        }
        Log.e(TAG, "视频路径  :" + VideoName);

        final String resultVideo = VideoName;
        // Parsing and the database read run on Schedulers.io. Any exception lands in onError,
        // which does nothing, so the map just gets no points.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {

                String strUrlPlay = Constant.CarRecordContant.strUrlPlay;
                // The last path segment is split at '_': part 0 is the key for the GPS lookup,
                // part 1 the length in seconds. For example, "KEY_60.MP4" gives key "KEY" and 60 *
                // 1000 = 60000 ms.
                String[] temps = resultVideo.split("/");
                String name = temps[temps.length - 1];
                Log.e(TAG, "多媒体文件名 : " + name);
                String[] array = name.split("_");
                String duration = array[1];
                // Only the upper-case ".MP4" suffix is stripped; with any other suffix parseInt
                // throws and the work stops in onError.
                if (duration.endsWith(".MP4")) {
                    duration = duration.substring(0, duration.indexOf("."));
                }
                int miliseconds = Integer.parseInt(duration) * 1000;
                Log.e(TAG, "duration : " + miliseconds);
                initGps(miliseconds, array[0]);
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds LatLngList from the GPS blob stored for videoDateRaw: records start after '!' marks,
     * each with a 14-byte time key and comma-separated fields. It keeps one record per second of
     * the clip, converts each to map coordinates, then fills the location label with a city name.
     */
    private void initGps(int miliseconds, String videoDateRaw) {
        Log.e(TAG, "initGps函数启动");
        // Cleared first so a second run replaces the points instead of appending to them.
        LatLngList.clear();
        NotesDataHelper notesDB = new NotesDataHelper(this);
        // A null blob means no GPS data for this key; the list stays empty and zHandler never
        // moves the marker.
        byte[] path = notesDB.getDateLowerTargetDateRaw(videoDateRaw);
        if (path == null) {
            Log.e(TAG, "没有找到gps数据");
        } else {
            Log.e(TAG, "确认叹号的坐标 ");
            // Collects the byte offset of every '!' mark; each record begins at offset + 1.
            List<Integer> flagIndex = new ArrayList<Integer>();
            int i;
            for (i = 0; i < path.length; i++) {
                if ((char) path[i] == '!') {
                    flagIndex.add(i);
                }
            }
            Log.e(TAG, "共找到 " + flagIndex.size() + "个叹号");

            Log.e(TAG, "开始寻找当前视频对应的数据");
            int FirstTanHaoIndex = -1;
            // If the blob's first 14 bytes already equal the key, FirstTanHaoIndex becomes 0, so
            // extraction starts at the record after the first mark.
            String firstLine = new String(subBytes(path, 0, 14));
            if (firstLine.equalsIgnoreCase(videoDateRaw)) {
                //第一条gps数据的时间刚好就是视频名称
                FirstTanHaoIndex = 0;
            } else {
                // Otherwise compares the 14 bytes after each mark with the key, ignoring case. A
                // mark too close to the end makes subBytes throw, which is logged, and the scan
                // moves on.
                for (i = 0; i < flagIndex.size(); i++) {
                    try {
                        int init = flagIndex.get(i) + 1;
                        String temp = new String(subBytes(path, init, 14));
                        if (temp.equalsIgnoreCase(videoDateRaw)) {
                            Log.e(TAG, "匹配到目的日期 : " + temp);
                            FirstTanHaoIndex = i;
                            break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
            if (FirstTanHaoIndex != -1) {
                Log.e(TAG, "开始提取对应的gps数据");

                //直接从第一个位置开始依次读取多媒体文件长度的gps数据
                List<String> gpsRawList = new ArrayList<String>();
                int number = 0;
                // Reads 41 bytes after each mark from the matched one on; number stops it after
                // miliseconds / 1000 records, e.g. 60000 ms allows at most 60 records, one per
                // second.
                for (i = FirstTanHaoIndex; i < flagIndex.size(); i++) {
                    number++;
                    if (number > (miliseconds / 1000)) {
                        break;
                    }
                    try {
                        int init = flagIndex.get(i) + 1;
                        String temp = new String(subBytes(path, init, 41));
                        gpsRawList.add(temp);
                        Log.e(TAG, temp);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
                if (gpsRawList.size() != 0) {
                    // One converter is reused for every point, turning raw GPS coordinates into
                    // the map's coordinate system.
                    CoordinateConverter converter = new CoordinateConverter(this);
                    converter.from(CoordinateConverter.CoordType.GPS);
                    //将获取的当前视频的所有GPS经纬度数据 转换为高德地图可以支持的数据
                    for (String line : gpsRawList) {
                        try {
                            // Fields of a record split by commas: 0 the time, 1 latitude, 2 its
                            // hemisphere letter, 3 longitude, 4 its hemisphere letter. A record
                            // that fails to parse is printed and skipped.
                            parseDateFromReadLine(line);
                            String latiRaw = parseLatiGPSFromReadLine(line);
                            String lontiRaw = parseLontiGPSFromReadLine(line);
                            String latiSymbol = getLatiSymbol(line);
                            String lontiSymbol = getLontiSymbol(line);
                            LatLng latLng = SomeUtils.turnRawToGaodeLatLng(latiRaw, lontiRaw, latiSymbol, lontiSymbol);
                            converter.coord(latLng);
                            LatLngList.add(converter.convert());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e(TAG, "gps数据提取完毕");
                    //拿到起点和终点的城市
                    final String[] cities = notesDB.getCitiesByDateRaw(firstLine.split(",")[0]);
                    if(cities!=null)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows cities[0], or cities[1] when the first is null; if both are
                            // null the label keeps its text.
                            if(cities[0]!=null){
                                tv_location.setText(cities[0]);
                            }else if(cities[1]!=null){
                                tv_location.setText(cities[1]);
                            }
                        }
                    });
                    // The offline check below runs only when hasNetEx reports no network; it then
                    // looks up both cities and tests getState() == 4 for each, and the result is
                    // only logged.
                    if (cities == null && !NetUtil.hasNet(this)) {
                        Log.e(TAG, "起点终点城市是null");
                    } else if (!NetUtil.hasNetEx(this)) {
                        if (cities == null) {
                            Log.e(TAG, "城市是null");
                            return;
                        }
                        try {
                            Log.e(TAG, cities[0] + " : " + cities[1]);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                        OfflineMapCity offlineItemStart = offlineMapManager.getItemByCityName(cities[0]);
                        OfflineMapCity offlineItemComplete = offlineMapManager.getItemByCityName(cities[1]);
                        //检测是否有离线地图
                        boolean StartCityHasOff;
                        if (offlineItemStart.getState() == 4) {
                            StartCityHasOff = true;
                        } else {
                            StartCityHasOff = false;
                        }
                        boolean CompleteCityHasOff;
                        if (offlineItemComplete.getState() == 4) {
                            CompleteCityHasOff = true;
                        } else {
                            CompleteCityHasOff = false;
                        }
                        if (StartCityHasOff && CompleteCityHasOff) {
                            Log.e(TAG, "有离线地图");
                        }
                    }

                }
            }
        }
    }

    /**
     * Copies count bytes starting at begin into a new array, e.g. begin 15 and count 14 copy bytes
     * 15 to 28. It throws ArrayIndexOutOfBoundsException when begin + count passes the end of src,
     * which the callers catch.
     */
    public byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        for (int i = begin; i < begin + count; i++) bs[i - begin] = src[i];
        return bs;
    }

    private String parseLatiGPSFromReadLine(String raw) throws Exception {
        return raw.split(",")[1];
    }

    private String parseLontiGPSFromReadLine(String raw) {
        return raw.split(",")[3];
    }


    @SuppressWarnings("static-access")
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("play")) {
        } else if (event.getText().startsWith("persent:")) {
            ProEvent(event);
        } else if (event.getText().equalsIgnoreCase("wifistatechange")) {
            if (Constant.CarRecordContant.bConnected) {
                // 连上啦
            } else {
                isRunRecording = false;
                if (exitDialog == null) {
                    exitDialog = new ErrorDialog(this, getString(R.string.please_connect_machine));
                }
                // Button 3 turns the preference off so the dialog is not shown again, then closes
                // the screen.
                exitDialog.getBtn_3().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        preferencesUtil.setBoolean("isshowdialog", false);
                        finish();

                    }
                });
                if (!exitDialog.isShowing() && preferencesUtil.getBoolean("isshowdialog", false)) {
                    exitDialog.show();
                }
            }

        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            if (strVideoUrl != null && !strVideoUrl.equalsIgnoreCase("")) {
                try {
                    Constant.CarRecordContant.strUrlPlay = strVideoUrl;
                } catch (Exception e) {

                }
            }
        }

    }

    protected void ListenRecording() {
        isRunRecording = true;
    }

    // 隐藏影音控制面板
    private void HideProgressView() {
        if (progress.getVisibility() == View.VISIBLE) {
            progress.setVisibility(View.GONE);
            if (prethumbnail != null) {
                if (prethumbnail.getVisibility() == View.VISIBLE) {
                    prethumbnail.setVisibility(View.GONE);
                }
            }
        }
    }

    // 显示影音控制面板
    private void ShowProgressView() {
        if (progress.getVisibility() != View.VISIBLE) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    private void HideTimeView() {
    }

    private void ShowTimeView() {
    }

    private void setupView() {
        tv_resolution = findViewById(R.id.tv_resolution);
        videoView.setOnClickListener(this);
        // At the end of the clip the labels, seek bar and icons go back to their start state, and
        // the player is released. startTime = false stops the ticker. nPlayState is left alone, so
        // unless it is PAUSED the next play press reloads the path.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer mp) {
                Log.d("zwh", "播放结束");
                Log.i(TAG, "------MediaPlayerEndReached1");

                // millisToString(0) gives "0:00".
                mTextTime.setText(millisToString(0));
                mTextTime.setVisibility(View.VISIBLE);
                prethumbnail.setVisibility(View.VISIBLE);
                tv_resolution.setVisibility(View.INVISIBLE);
                sBar.setProgress(0);
                btnPlayPause.setImageResource(R.drawable.gplaybtn);
                play_icon_big.setImageResource(R.drawable.gplaybtn_big);
                if (videoView != null) {
                    videoView.pause();
                    videoView.stopPlayback();
                    // 释放播放器
                    videoView.release(true);
                }
                startTime = false;
            }
        });
        // MEDIA_INFO_VIDEO_RENDERING_START becomes message 11 on handlerRecord, which hides the
        // spinner and starts the once-per-second ticker.
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        handlerRecord.sendEmptyMessage(11);
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        mLayout = findViewById(R.id.video_player_overlay);
        mainlv = findViewById(R.id.mainlv);
        btnPlayPause = findViewById(R.id.play_icon);
        play_icon_big = findViewById(R.id.play_icon_big);
        mTextTime = findViewById(R.id.video_player_time);
        btnPlayPause.setOnClickListener(this);
        play_icon_big.setOnClickListener(this);
        snapShot = findViewById(R.id.snapShot);
        snapShot.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        del_localfile = findViewById(R.id.del_localfile);
        del_localfile.setOnClickListener(this);
        play_state = findViewById(R.id.play_state);
        mTotalTime = findViewById(R.id.video_total_time);
        progress = findViewById(R.id.progress);
        sBar = findViewById(R.id.seekbar);
        sBar.setProgress(0);
        sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    if (videoView != null) {
                        long dest = seekBar.getProgress();
                        long mMax = videoView.getDuration();
                        long sMax = sBar.getMax();
                        // Maps bar progress to milliseconds as duration * progress / max. The math
                        // is done in long so the product cannot overflow int; e.g. max 100,
                        // progress 25 and duration 60000 seek to 15000 ms.
                        double dd = (mMax * dest) / sMax;
                        int aa = (int) ((mMax * dest) / sMax);
                        Log.d("zwh", "两者的区别=" + dd + "----" + aa);
                        videoView.seekTo((int) ((mMax * dest) / sMax));
                    } else {
                        sBar.setProgress(0);
                    }
                } catch (Exception e) {

                }

            }

        });
        curtimetv = findViewById(R.id.curtimetv);
        rescan = findViewById(R.id.rescan);
        rescan.setOnClickListener(this);
        title = findViewById(R.id.title);
        // Creates the capture and video folders on external storage if they are missing.
        pathIsExist();
        myView = findViewById(R.id.myView);
        prethumbnail = findViewById(R.id.prethumbnail);
        downorstop = findViewById(R.id.downorstop);

        // The touch listener detects single and double taps to toggle controls or rotate; it
        // returns true for every event.
        videoView.setOnTouchListener(new onDoubleClick());
    }

    /**
     * Toggles mute on the underlying player; volume tracks the current state, starting unmuted.
     */
    public void setVolume() {
        if (volume) {
            videoView.getmMediaPlayer().setVolume(0.f, 0.f);
            volume = false;
        } else {
            videoView.getmMediaPlayer().setVolume(1.f, 1.f);
            volume = true;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.back2:
                // In landscape, back only returns to portrait; in any other orientation it closes
                // the screen.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    try {
                        ChangeOrientation();
                    } catch (Exception e) {
                    }
                } else {
                    isRunRecording = false;
                    finish();
                }
                break;
            case R.id.rescan:
                // clickToScreen stops the orientation listener from forcing portrait right after a
                // manual switch; the flag clears once the device is tilted into a landscape range.
                clickToScreen = true;
                try {
                    ChangeOrientation();
                } catch (Exception e) {
                }
                break;
            case R.id.video_view:
                try {
                    Log.e(TAG, "--------myView.nMeasuredWidth = " + myView.nMeasuredWidth);
                    Log.e(TAG, "--------myView.nDrawLeft = " + myView.nDrawLeft);
                    Log.e(TAG, "--------myView.nDrawRight = " + myView.nDrawRight);

                    // Logs the clip's start and end seconds selected in myView. The duration comes
                    // from the short name between '_' and '.', and the margins are 10 px, e.g.
                    // duration 60, left 110, width 520 gives (6600 - 10) / 500 = 13.18.
                    int nIndex = FindVideoIndex();
                    if (nIndex > 0) {
                        String strFileShortNametmp = Constant.CarRecordContant.mVideoInfo.get(nIndex).getFileShortName();
                        int nIndexsplit = strFileShortNametmp.indexOf("_");
                        int nIndexDot = strFileShortNametmp.indexOf(".");
                        if (nIndexsplit > 0 && nIndexsplit < strFileShortNametmp.length() - 1 && nIndexDot > 0 && nIndexDot < strFileShortNametmp.length() - 1) {
                            String strTotalTimetmp = strFileShortNametmp.substring(nIndexsplit + 1, nIndexDot);
                            if (strTotalTimetmp != null && strFileShortNametmp.length() >= 0) {
                                Log.e(TAG, "--------VideoTotalTime: " + strTotalTimetmp);
                                int nDuration = Integer.valueOf(strTotalTimetmp);
                                Log.e(TAG, "--------nStartSec = " + ((float) nDuration * (float) myView.nDrawLeft - 10.0f) / ((float) myView.nMeasuredWidth - 10.0f - 10.0f));
                                Log.e(TAG, "--------nEndSec = " + ((float) nDuration * (float) myView.nDrawRight - 10.0f) / ((float) myView.nMeasuredWidth - 10.0f - 10.0f));
                            }
                        }
                    }
                } catch (Exception e) {
                }

                break;
            case R.id.snapShot:
            case R.id.downloadBtn:
                // Pauses if playing, posts the bean and a BusEvent for a listener elsewhere, then
                // closes the screen.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    btnPlayPause.setImageResource(R.drawable.gplaybtn);
                    play_icon_big.setImageResource(R.drawable.gplaybtn_big);
                }
                EventBus.getDefault().post(bean);
                EventBus.getDefault().post(new BusEvent("wo_qu_ni_ma"));
                Log.d("zwh", "發送了嗎");
                finish();
                break;
            case R.id.del_localfile:

                try {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        btnPlayPause.setImageResource(R.drawable.gplaybtn);
                        play_icon_big.setImageResource(R.drawable.gplaybtn_big);

                    }

                    // The file to delete is strVideoUrl for local clips, otherwise the local path
                    // of the matching mVideoInfo entry. On success that entry's state becomes
                    // "nomal"; any exception, such as no matching entry, is ignored.
                    int nPos = FindVideoIndex();
                    String strVideoPath = type == -1 ? strVideoUrl : Constant.CarRecordContant.mVideoInfo.get(nPos).getstrLocalPath();
                    File fVideoPath = new File(strVideoPath);
                    if (fVideoPath.exists()) {
                        // 存在文件进行删除
                        if (fVideoPath.delete()) {
                            Log.d("name", "删除成功");
                            Constant.CarRecordContant.mVideoInfo.get(nPos).setstate("nomal");
                        } else {
                            Log.d("name", "删除失败！");
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.share_btn:
            case R.id.shareBtn:
                // Opens the share screen with the clip path and "video" as the type.
                Intent shareIntent = new Intent(this, ShareActivity.class);
                shareIntent.putExtra("path", strVideoUrl);
                shareIntent.putExtra("sentType", "video");
                startActivity(shareIntent);
                break;
            case R.id.snapShotBig:
            case R.id.camera_icon:
                // Capturing needs a playing video; otherwise a toast explains this and nothing is
                // saved.
                if (!videoView.isPlaying()) {
                    Toast.makeText(IjkVideoLocalActivity.this, "视频播放时才能截图", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The capture runs on handlerRecord's main thread: it builds a timestamped .JPG
                // path, captures the frame, asks the media scanner to index it, and sends message
                // 10 with arg1 1 or 0 for the result toast.
                handlerRecord.post(new Runnable() {
                    @Override
                    public void run() {
                        String path = Constant.SDPath.IMAGE_CAPTURE_SD_PATH + "CAPTURE"
                                + DateUtil.getPhotoTime("" + System.currentTimeMillis()) + ".JPG";
                        FileUtils.makeDir(Constant.SDPath.IMAGE_CAPTURE_SD_PATH);
                        boolean isOk = videoView.captureBitmap(path);
                        Message msg = new Message();
                        msg.obj = path;
                        if (isOk) {
                            msg.arg1 = 1;
                        } else msg.arg1 = 0;
                        SomeUtils.fileScan(IjkVideoLocalActivity.this, path);
                        msg.what = 10;
                        handlerRecord.sendMessage(msg);
                    }
                });
                break;
            case R.id.play_icon:
            case R.id.play_icon_big:
                playAnPause();
                break;
            case R.id.cut_btn:
                // The duration is only logged; the clip path is passed to the editing screen.
                double sec = ClipUtil.getDuration(strVideoUrl);
                Log.d("zwh", "视频秒数" + sec);
                Intent i = new Intent(this, VideoProcessActivity.class);
                i.putExtra("videourl", strVideoUrl);
                startActivity(i);
                break;
        }

    }

    /**
     * Toggles playback by state. If playing, it pauses and stops the ticker. If paused, it resumes
     * after stopping downloads, or asks first through NoticePlay when MeHomeService reports one
     * running. Otherwise it loads the clip, locally or from the shared URL, with the same download
     * check for remote clips. Exceptions are ignored.
     */
    public void playAnPause() {
        try {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    nPlayState = PAUSED;
                    startTime = false;
                    btnPlayPause.setImageResource(R.drawable.gplaybtn);
                    play_icon_big.setImageResource(R.drawable.gplaybtn_big);
                    progress.setVisibility(View.GONE);

                } else {
                    if (nPlayState == PAUSED) {
                        if (MeHomeService.Downning()) {
                            NoticePlay(true);
                        } else {
                            PauseDown(FindVideoIndex());
                            PauseDownAll();
                            videoView.start();
                            startTime = true;
                            // The ticker restarts one second after resuming, and startTime keeps
                            // it re-posting.
                            handlerRecord.postDelayed(run, 1000l);
                            nPlayState = OPENING;
                            btnPlayPause.setImageResource(R.drawable.video_pause);
                            play_icon_big.setImageResource(R.drawable.video_pause_big);
                        }
                        progress.setVisibility(View.GONE);
                    } else {
                        progress.setVisibility(View.GONE);
                        if (type == -1) {
                            playlocal();
                        } else {
                            if (MeHomeService.Downning()) {
                                NoticePlay(false);
                            } else {
                                PauseDownAll();
                                playsel();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void playlocal() {
        try {
            if (videoView.isPlaying()) {
                videoView.pause();
            }

            if (videoView != null) {
                videoView.setVideoPath("file://" + strVideoUrl);
                videoView.start();
                Log.e(TAG, "播放本地视频 : " + strVideoUrl);
                if (strVideoUrl.contains("720p")) {
                    Message msg = Message.obtain();
                    msg.what = SET_RESOLUTION;
                    msg.obj = 0;
                    handlerRecord.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = SET_RESOLUTION;
                    msg.obj = 1;
                    handlerRecord.sendMessage(msg);
                }
            }
            bLive = false;
            nPlayState = OPENING;
            handlerRecord.sendEmptyMessage(SHOW_TIME_VIEW);

            handlerRecord.sendEmptyMessage(OPENING);
            btnPlayPause.setImageResource(R.drawable.video_pause);
            play_icon_big.setImageResource(R.drawable.video_pause_big);
        } catch (Exception e) {
            Log.e(TAG, "----" + e.toString());
        }
    }

    /**
     * Plays the shared strUrlPlay and does nothing when it is empty. Like playlocal it sets the
     * resolution label from "720p" and shows the spinner, and it also posts "VideoDownloadStart"
     * on EventBus.
     */
    public void playsel() {
        try {
            if (Constant.CarRecordContant.strUrlPlay.equalsIgnoreCase("")) {
                return;
            }
            if (videoView.isPlaying()) {
                videoView.pause();
            }

            if (videoView != null) {
                FindVideoIndex();
                Log.e(TAG, "播放在线流 : " + Constant.CarRecordContant.strUrlPlay);
                videoView.setVideoPath(Constant.CarRecordContant.strUrlPlay);
                videoView.start();
                if (Constant.CarRecordContant.strUrlPlay.contains("720p")) {
                    Message msg = Message.obtain();
                    msg.what = SET_RESOLUTION;
                    msg.obj = 0;
                    handlerRecord.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = SET_RESOLUTION;
                    msg.obj = 1;
                    handlerRecord.sendMessage(msg);
                }
            }

            bLive = false;
            nPlayState = OPENING;

            EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));

            handlerRecord.sendEmptyMessage(SHOW_TIME_VIEW);

            handlerRecord.sendEmptyMessage(OPENING);
            btnPlayPause.setImageResource(R.drawable.video_pause);
            play_icon_big.setImageResource(R.drawable.video_pause_big);
        } catch (Exception e) {
            Log.e(TAG, "----" + e.toString());
        }
    }

    private void pathIsExist() {
        File file = new File(BitmapUtil.getSDPath() + "/mehome/capture/");
        if (!file.exists()) {
            file.mkdirs();
        }

        File file1 = new File(BitmapUtil.getSDPath() + "/mehome/video/");
        if (!file1.exists()) {
            file1.mkdirs();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The stored video size is applied again before the new layout. Message 16 restores the
        // portrait controls; message 17 applies the landscape layout of ChangeOrientation but
        // leaves mainlv2 as it is.
        setSurfaceSize(mVideoWidth, mVideoHeight, mSarNum, mSarDen);
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            handlerRecord.sendEmptyMessage(16);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            handlerRecord.sendEmptyMessage(17);
        }

    }

    private void changeSurfaceSize() {
        // get screen size
        int dw = getWindow().getDecorView().getWidth();
        int dh = getWindow().getDecorView().getHeight();

        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = false;
        // With isPortrait false the swap runs whenever the width is smaller than the height, so dw
        // ends up the longer side, e.g. 1080x1920 becomes dw 1920, dh 1080.
        if (dw > dh && isPortrait || dw < dh && !isPortrait) {
            int d = dw;
            dw = dh;
            dh = d;
        }

    }

    @Override
    protected void onDestroy() {
        // Tear-down order: dialog, map, sensor, EventBus. The shared static play state is reset so
        // the next instance starts fresh; then the player is released.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        AMapView.onDestroy();
        orientationEventListenerImpl.disable();
        EventBus.getDefault().unregister(this);
        run = null;
        isRunRecording = false;
        nTimeCurrent = 0;
        isRunRecording = false;
        nPlayState = 0;
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            // 释放播放器
            videoView.release(true);
        }

        StringUtil.SetLanguageLocale(this);

        super.onDestroy();
        // Drops pending ticks and messages after super.onDestroy so no queued callback touches the
        // released player.
        handlerRecord.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        try {
            // Pausing here keeps the video from playing in the background; the map is told about
            // the pause as well.
            if (videoView != null) {
                videoView.pause();
            }
            isRunRecording = false;

        } catch (Exception e) {
        }

        AMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AMapView.onSaveInstanceState(outState);
    }


    private static final int SET_RESOLUTION = 999;
    /**
     * Main-thread handler for player and layout events. After any message it also refreshes the
     * time display while the video plays and bLive is false.
     */
    Handler handlerRecord = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SURFACE_SIZE:
                    changeSurfaceSize();
                    break;
                case SHOW_TIME_VIEW:
                    ShowTimeView();
                    break;
                case HIDE_TIME_VIEW:
                    HideTimeView();
                    break;
                case OPENING:
                    ShowProgressView();
                    break;
                // 视频开始渲染
                case 11:
                    if (videoView.getTrackInfo() != null && videoView.getTrackInfo().length > 0) {
                        for (ITrackInfo iTrackInfo : videoView.getTrackInfo()) {
                            Log.d("zwh", "---" + iTrackInfo.getInfoInline() + "----");
                        }
                    }
                    tv_resolution.setVisibility(View.VISIBLE);
                    HideProgressView();
                    startTime = true;
                    handlerRecord.postDelayed(run, 0);
                    prethumbnail.setVisibility(View.GONE);
                    break;

                // Capture result from the snapshot runnable: arg1 1 shows success with the saved
                // path, anything else shows the failure toast.
                case 10:
                    String path = (String) msg.obj;
                    if (msg.arg1 == 1) {
                        Toast.makeText(IjkVideoLocalActivity.this, getResources().getString(R.string.operation_success) + "-" + path, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(IjkVideoLocalActivity.this, R.string.jietushibai, Toast.LENGTH_SHORT).show();
                    }

                    break;
                // Portrait layout: shows the list, overlay and small play button, and hides the
                // full-screen tools and mainlv2.
                case 16:
                    textframe.setVisibility(View.VISIBLE);
                    mLayout.setVisibility(View.VISIBLE);
                    mainlv.setVisibility(View.VISIBLE);
                    rescan.setVisibility(View.VISIBLE);
                    play_icon_big.setVisibility(View.GONE);
                    btnPlayPause.setVisibility(View.VISIBLE);
                    snapShotBig.setVisibility(View.GONE);
                    shareBtn.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.GONE);
                    mainlv2.setVisibility(View.GONE);
                    break;
                // Landscape layout: hides the list, overlay, other tools and map, and shows the
                // big play button.
                case 17:
                    mainlv.setVisibility(View.GONE);
                    mLayout.setVisibility(View.GONE);
                    rescan.setVisibility(View.INVISIBLE);
                    tohertooly.setVisibility(View.GONE);
                    play_icon_big.setVisibility(View.VISIBLE);
                    btnPlayPause.setVisibility(View.GONE);
                    container_map.setVisibility(View.GONE);
                    break;
                case SET_RESOLUTION:
                    // msg.obj 0 selects the low-resolution label, any other value the high one.
                    int resolution = (int) msg.obj;
                    tv_resolution.setText(resolution == 0 ? getString(R.string.lowResolution) : getString(R.string.highResolution));
                    tv_resolution.setVisibility(View.VISIBLE);
                    break;
            }
            if (videoView != null && videoView.isPlaying()) {
                if (!bLive) {
                    if (videoView != null && videoView.isPlaying()) {
                        int time = videoView.getCurrentPosition();
                        int l = videoView.getDuration();
                        showVideoTime(time, l);
                    }
                }
            }

        }
    };

    /**
     * Called by the ticker and after every handlerRecord message with position t and duration l in
     * ms. It also counts down sec to auto-hide the landscape controls.
     */
    private void showVideoTime(int t, int l) {
        Log.e(TAG, "--------t = " + String.valueOf(t) + ", l = " + String.valueOf(l));

        //绘制实时地图指示标
        Message msg = Message.obtain();
        msg.what = MESSAGE_REFRESH_GAODE;
        msg.obj = t;
        zHandler.sendMessage(msg);

        // sec starts at 5 and drops once per call, so about six calls after the last touch the
        // landscape overlay is hidden (share for local clips, download for remote ones) and the
        // count starts again.
        if (sec <= 0) {
            if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (mainlv2.isShown()) {
                    mainlv2.setVisibility(View.GONE);
                    snapShotBig.setVisibility(View.GONE);
                    textframe.setVisibility(View.GONE);
                    play_icon_big.setVisibility(View.GONE);
                    if (type == -1) {
                        shareBtn.setVisibility(View.GONE);
                    } else {
                        downloadBtn.setVisibility(View.GONE);
                    }
                }
            }
            sec = 5;
        } else {
            sec--;
        }

        // A real position updates both labels and the bar. While the position stays 0 with a known
        // duration, a fake clock counts 500 per call and only shows after 5000, e.g. the 12th call
        // gives 6000 and shows "0:01".
        if (!bLive && t > 0 && l > 0) {
            nTimeCurrent = 0;
            mTextTime.setText(millisToString(t));
            mTextTime.setVisibility(View.VISIBLE);
            mTotalTime.setText(millisToString(l));
            mTotalTime.setVisibility(View.VISIBLE);
            SetProgressBar(t, l);
            sBar.setVisibility(View.VISIBLE);

        } else if (!bLive && t <= 0 && l > 0) {
            nTimeCurrent += 500;
            if (nTimeCurrent >= 5000) {
                mTextTime.setText(millisToString(nTimeCurrent - 5000));
                mTextTime.setVisibility(View.VISIBLE);
                mTotalTime.setText(millisToString(l));
                mTotalTime.setVisibility(View.VISIBLE);
                SetProgressBar(nTimeCurrent - 5000, l);
                sBar.setVisibility(View.VISIBLE);
            }
        } else {
            nTimeCurrent = 0;
        }
    }

    /**
     * Sets the bar to position * max / duration in int arithmetic, e.g. 30000 ms of 60000 with max
     * 100 gives 50. A zero duration, a null view or an IllegalStateException resets it to 0.
     */
    void SetProgressBar(int t, int l) {

        if (videoView == null) {
            sBar.setProgress(0);
        } else {
            int position = t;
            int mMax = l;
            try {
                if (mMax == 0) {
                    sBar.setProgress(0);
                } else {

                    int sMax = sBar.getMax();

                    sBar.setProgress((position * sMax) / mMax);
                }
            } catch (IllegalStateException e) {
                sBar.setProgress(0);
            }
        }

    }

    void resumeListen() {
        try {
            if (videoView != null) {
                // Message 0 matches no case in handlerRecord, so a second later it only runs the
                // time refresh at the handler's end.
                handlerRecord.sendEmptyMessageDelayed(0, 1000);
                ListenRecording();
            }

            // Shows the play icons when returning to the screen, since onPause paused the video.
            if (btnPlayPause != null) {
                btnPlayPause.setImageResource(R.drawable.gplaybtn);
                play_icon_big.setImageResource(R.drawable.gplaybtn_big);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        resumeListen();

        super.onResume();
        AMapView.onResume();
    }

    /**
     * Switches between requested portrait and landscape, toggling the fullscreen flags and control
     * visibility. Any other requested orientation, such as reverse landscape, leaves it unchanged.
     */
    public void ChangeOrientation() {
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            textframe.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.VISIBLE);
            mainlv.setVisibility(View.VISIBLE);
            rescan.setVisibility(View.VISIBLE);
            play_icon_big.setVisibility(View.GONE);
            btnPlayPause.setVisibility(View.VISIBLE);
            snapShotBig.setVisibility(View.GONE);
            shareBtn.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.GONE);
            mainlv2.setVisibility(View.GONE);

        } else if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            mainlv.setVisibility(View.GONE);
            mainlv2.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.GONE);
            rescan.setVisibility(View.INVISIBLE);
            tohertooly.setVisibility(View.GONE);
            play_icon_big.setVisibility(View.VISIBLE);
            btnPlayPause.setVisibility(View.GONE);
            container_map.setVisibility(View.GONE);
        }
    }

    /**
     * 找到选择文件的索引
     *
     * @return
     */
    int FindVideoIndex() {
        try {
            for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
                if (Constant.CarRecordContant.strUrlPlay.equalsIgnoreCase(Constant.CarRecordContant.mVideoInfo.get(i)
                        .getstrLocalPath())
                        || Constant.CarRecordContant.strUrlPlay.equalsIgnoreCase(Constant.CarRecordContant.mVideoInfo
                        .get(i).getfilename())) {
                    return i;
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    /**
     * 下载文件
     *
     * @param
     */
    void DownLoadVideo(int itemIndex) {
        try {
            EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));
            if (!Constant.CarRecordContant.mVideoInfo.get(itemIndex).isRunning) {

                Constant.CarRecordContant.mVideoInfo.get(itemIndex).DownloadFile(this, itemIndex);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Delegates to the entry's own PauseDown; an index of -1 from FindVideoIndex throws and is
     * ignored.
     */
    public void PauseDown(int itemIndex) {
        try {
            Constant.CarRecordContant.mVideoInfo.get(itemIndex).PauseDown(itemIndex);
        } catch (Exception e) {
        }
    }

    /**
     * A null list is replaced by an empty one and no event is posted. Otherwise every entry is
     * marked not running and "PauseDownAll" is posted for the download side.
     */
    public void PauseDownAll() {
        try {
            if (Constant.CarRecordContant.mVideoInfo == null) {
                Constant.CarRecordContant.mVideoInfo = new ArrayList<VideoInfo>();
                Constant.CarRecordContant.mVideoInfo.clear();
            } else {

                for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
                    Constant.CarRecordContant.mVideoInfo.get(i).isRunning = false;
                }

                EventBus.getDefault().post(new BusEvent("PauseDownAll"));
            }
        } catch (Exception e) {

        }
    }

    /**
     * 同步下载进度
     *
     * @param event
     */
    public void ProEvent(BusEvent event) {
        try {
            String[] temp = event.getText().split(":");
            int nPencent = Integer.valueOf(temp[1]);
            int nItemIndex = Integer.valueOf(temp[2]);
            if (nItemIndex < Constant.CarRecordContant.mVideoInfo.size()) {
                Constant.CarRecordContant.mVideoInfo.get(nItemIndex).nPercent = nPencent;
                if (nPencent == 100) {
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setstate("finish");
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setCheckBox(false);
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).isRunning = false;

                    boolean bCutedFileDownComplete = false;
                    for (int i = 0; i < Constant.CarRecordContant.CuteList.size(); i++) {
                        int nIndex = Constant.CarRecordContant.CuteList.get(i);
                        if (Constant.CarRecordContant.mVideoInfo.get(nIndex).isRunning) {
                            bCutedFileDownComplete = false;
                            break;
                        } else {
                            if (Constant.CarRecordContant.mVideoInfo.get(nIndex).getbExistLocal()) {
                                if (Constant.CarRecordContant.mVideoInfo.get(nIndex).getSize() != Constant.CarRecordContant.mVideoInfo
                                        .get(nIndex).getlocalsize()) {
                                    bCutedFileDownComplete = false;
                                    break;
                                } else {
                                    if (Constant.CarRecordContant.mVideoInfo.get(nIndex).getstate().equals("finish")) {
                                        bCutedFileDownComplete = true;
                                    }
                                }
                            }
                        }
                    }
                    // Only when every listed clip has finished downloading are the cut and combine
                    // steps called, in that order.
                    if (bCutedFileDownComplete) {
                        CuteVideo();
                        CombineVideo();

                    }
                }
            }
        } catch (Exception e) {

        }
    }

    void CuteVideo() {
    }

    void CombineVideo() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * While true the ticker re-posts itself every second; pause and completion set it false.
     */
    private boolean startTime = false;
    private Runnable run = new Runnable() {
        int currentPosition;
        int duration;
        int buffer;

        @Override
        public void run() {
            currentPosition = videoView.getCurrentPosition();
            duration = videoView.getDuration();
            // Percentage for the log only; a duration of 0 gives 0 instead of dividing by zero.
            int time = duration > 0 ? (currentPosition * 100) / duration : 0;
            Log.d("zwh", "播放进度=" + currentPosition + "/" + duration + "---time=" + time);
            showVideoTime(currentPosition, duration);
            if (startTime) {
                handlerRecord.postDelayed(run, 1000);
            }
        }

    };

    /**
     * Formats milliseconds as m:ss, or h:mm:ss once an hour is reached. For example, 3725000 ms
     * gives 3725 s, so 5 s, 2 min, 1 h, shown as "1:02:05", while 65000 gives "1:05". Negative
     * values get a leading "-", and Locale.US keeps the digits ASCII.
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        String time = "";
        if (millis > 0) {
            time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":" + format.format(sec);
        } else {
            time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }

        return time;
    }


    public void setSurfaceSize(int width, int height, int sar_num, int sar_den) {
        // A zero width or height is ignored, keeping the last valid size for
        // onConfigurationChanged.
        if (width * height == 0) {
            return;
        }
        mVideoHeight = height;
        mVideoWidth = width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        Message msg = handlerRecord.obtainMessage(SURFACE_SIZE);
        handlerRecord.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen directly, even in landscape, unlike the on-screen back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isRunRecording = false;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean clickToScreen = false;

    ImageView downorstop;

    /**
     * Asks before playing while a download runs. Cancel dismisses the dialog. OK pauses the
     * downloads and either resumes the paused clip with the ticker (bPause true) or loads the
     * remote clip through playsel.
     */
    void NoticePlay(final boolean bPause) {
        final ErrorDialog errorDialog = new ErrorDialog(IjkVideoLocalActivity.this, getString(R.string.notice_down_play), 1);
        errorDialog.show();
        errorDialog.getBtn_1().setText(getString(R.string.Cancel));
        errorDialog.getBtn_2().setText(getString(R.string.ok));
        errorDialog.getBtn_2().setTextColor(getResources().getColor(R.color.frameActivityBlack));
        errorDialog.setBtn1Listener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
            }
        });
        errorDialog.setBtn2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bPause) {
                    PauseDown(FindVideoIndex());
                    PauseDownAll();
                    videoView.start();
                    startTime = true;
                    handlerRecord.postDelayed(run, 1000l);
                    nPlayState = OPENING;
                    btnPlayPause.setImageResource(R.drawable.video_pause);
                } else {
                    PauseDownAll();
                    playsel();
                }
            }
        });
    }

    /**
     * Counts ACTION_DOWN events in pairs: the first tap toggles the controls; a second within 300
     * ms rotates the screen, otherwise it toggles again. Casting currentTimeMillis to int still
     * gives the right difference for short gaps, because the subtraction wraps the same way.
     */
    class onDoubleClick implements View.OnTouchListener {
        int count = 0;
        int firClick = 0;
        int secClick = 0;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            try {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Any touch restarts the auto-hide countdown used by showVideoTime.
                    sec = 5;

                    count++;
                    if (count == 1) {
                        firClick = (int) System.currentTimeMillis();
                        oneClick();
                    } else if (count == 2) {
                        secClick = (int) System.currentTimeMillis();
                        if (secClick - firClick < 300) {
                            ChangeOrientation();
                        } else {
                            oneClick();
                        }
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    }
                }
            } catch (Exception e) {

            }
            return true;
        }
    }

    /**
     * Only in landscape: hides the overlay (share for local clips, download for remote ones) when
     * shown, otherwise shows the overlay, big play button and text frame.
     */
    public void oneClick() {
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (mainlv2.isShown()) {
                mainlv2.setVisibility(View.GONE);
                snapShotBig.setVisibility(View.GONE);
                textframe.setVisibility(View.GONE);
                play_icon_big.setVisibility(View.GONE);
                if (type == -1) {
                    shareBtn.setVisibility(View.GONE);
                } else {
                    downloadBtn.setVisibility(View.GONE);
                }
            } else {
                mainlv2.setVisibility(View.VISIBLE);
                play_icon_big.setVisibility(View.VISIBLE);
                textframe.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean volume = true;

    private String getLatiSymbol(String line) {
        return line.split(",")[2];
    }

    private String getLontiSymbol(String line) {
        return line.split(",")[4];
    }

    private String parseDateFromReadLine(String raw) {
        return raw.split(",")[0];
    }

    class OrientationEventListenerImpl extends OrientationEventListener {

        public OrientationEventListenerImpl(Context context) {
            super(context);
        }

        /**
         * Acts only when system auto-rotate is on. Near 0° (0–45 or from 315) it goes portrait
         * unless clickToScreen is set; 225–315 goes landscape and clears the flag; 45–135 goes
         * reverse landscape. At 315 and 45 the later check wins, and an unknown angle of -1
         * matches no range.
         */
        @Override
        public void onOrientationChanged(int rotation) {

            int flag = Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0);
            if (flag != 0) {

                if ((rotation >= 0 && rotation <= 45) || (rotation >= 315)) {
                    if (!clickToScreen && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
                if (rotation >= 225 && rotation <= 315) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    clickToScreen = false;
                }


                if (rotation >= 45 && rotation <= 135) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        clickToScreen = false;
                    }
                }
            }
        }
    }

    /**
     * 地图相关下载监听
     */
    private class MOfflineMapListener implements OfflineMapManager.OfflineMapDownloadListener {

        @Override
        public void onDownload(int status, int progress, String name) {
        }

        @Override
        public void onCheckUpdate(boolean isUpdate, String name) {
        }

        @Override
        public void onRemove(boolean isSuccess, String name, String describe) {
        }
    }
}
