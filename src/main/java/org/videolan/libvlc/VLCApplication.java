/*
 * Sets up process-wide state when the application starts, exposes it through static accessors and
 * follows the Wi-Fi connection to a dash cam. onCreate resets download preferences, creates the
 * static selection sets and records the screen metrics. It then installs the crash handler,
 * creates a single-thread executor, registers with the WeChat SDK, starts zzService and applies
 * any saved locale. After that it stores the instance, registers the connectivity receiver, checks
 * the current SSID, configures ImageLoader and reads the decode mode. reInitConnectState sets
 * Constant.CarRecordContant.bConnected and posts EventBus events. ConnectionChangeReceiver reruns
 * that logic whenever the connection changes.
 */
package org.videolan.libvlc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.CrashHandler;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.service.zzService;
import com.lanbetro.tv.Carcam.ui.activity_connect_auth_identycode;
import com.lanbetro.tv.Carcam.ui.device.entity.MyDevice;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Android Application class.
 */
public class VLCApplication extends MultiDexApplication {

    public final static String TAG = "VLC/VLCApplication";
    /**
     * Assigned only in onCreate. getAppContext and getInstrance return null before that point.
     */
    private static VLCApplication instance;
    public ConnectionChangeReceiver myReceiver;
    /**
     * Tasks submitted to this executor run one at a time, in the order they were submitted.
     */
    private ExecutorService zSingleThreadPool;
    private List<MachineBitmap> imageList;
    private MachineBitmap gallery_default_bean;
    public byte[] bitmap;
    /**
     * These static selection sets are recreated empty on every onCreate, so selections never
     * survive a process restart.
     */
    public static HashSet<MachineBitmap> localImageObjSelectedSet;
    public static HashSet<MachineBitmap> localVideoObjSelectedSet;

    public static HashSet<OnlineVideoBean> OnlineLoopSelectedSet;
    public static HashSet<OnlineVideoBean> OnlineRelateSelectedSet;
    public static HashSet<OnlineVideoBean> OnlineExceptionSelectedSet;
    public static HashSet<OnlineVideoBean> OnlineMonitorSelectedSet;
    public static HashSet<OnlineVideoBean> OnlineSecondarySelectedSet;
    public int WIDTH, HEIGHT;
    public float PIXEL_DENSITY;
    /**
     * 1 selects hardware decoding and 0 selects software decoding, as set by getDecodeInit.
     */
    public static int hwdecode = 0;

    /**
     * These request and mode codes are not unique. third_weibo equals mode_Wechat_auth_success
     * (54), and qqdownImage, SINAdownImage and MehomeownImage share 56, 57 and 58 with the mode
     * codes. They cannot be told apart in one switch.
     */
    public final int db_qq = 39;
    public final int db_sina = 38;
    public final int mode_pwd = 45;
    public final int mode_vc = 46;
    public final int mode_login = 41;
    public final int mode_register = 42;
    public final int mode_sendMsg = 43;
    public final int mode_download_gps_json = 50;
    public final int mode_download_gps_data = 51;
    public final int mode_qq_auth_success = 53;
    public final int mode_Wechat_auth_success = 54;
    public final int mode_check_mehomeApp_version = 56;
    public final int mode_get_gps_success = 57;
    public final int mode_update_firmware_success = 58;
    public final String if_third_login = "third_login";
    public final String third_type_key = "third_key_type";
    public final int third_weibo = mode_Wechat_auth_success;
    public final int third_qq = 55;
    public final int qqdownImage = 56;
    public final int SINAdownImage = 57;
    public final int MehomeownImage = 58;
    public final String qqAppID = "YOUR_QQ_APP_ID";
    public final String qqScope = "all";

    public final  String WeChatAppID = "YOUR_WECHAT_APP_ID";

    // SSID prefixes of supported dash cams
    public String strSsidStart         = "M-";
    /**
     * The quoted variant is needed because WifiInfo.getSSID wraps UTF-8 names in double quotes, so
     * startsWith("M-") fails on them.
     */
    public String strSsidStartCom      = "\"M-";
    public String strSsidStartMeHome   = "行车记录仪-";
    public String strSsidStartVLT      = "VLT-";
    public String strSsidStartCheYaTu  = "E-";
    public String strSsidStartP        = "P-";

    public List<ScanResult> listShow = new ArrayList<ScanResult>();
    public MyDevice.MyCamera currentDevice = null;
    public String imageSrcPath = null;
    public String imageZipPath = null;
    /**
     * The camera address, reset to this default whenever Wi-Fi is lost.
     */
    public String ip = "192.168.1.1";
    public int port = 10080;


    public byte[] getBitmap() {
        return bitmap;
    }

    public void setBitmap(byte[] bitmap) {
        this.bitmap = bitmap;
    }

    public String getImageZipPath() {
        return imageZipPath;
    }

    public void setImageZipPath(String imageZipPath) {
        this.imageZipPath = imageZipPath;
    }

    public String getImageSrcPath() {
        return imageSrcPath;
    }

    public void setImageSrcPath(String imageSrcPath) {
        this.imageSrcPath = imageSrcPath;
    }

    public MachineBitmap getGallery_default_bean() {
        return gallery_default_bean;
    }

    public void setGallery_default_bean(MachineBitmap gallery_default_bean) {
        this.gallery_default_bean = gallery_default_bean;
    }

    public List<MachineBitmap> getImageList() {
        return imageList;
    }

    public void setImageList(List<MachineBitmap> imageList) {
        this.imageList = imageList;
    }

    public ExecutorService getzSingleThreadPool() {
        return zSingleThreadPool;
    }

    public void setMyDevice(MyDevice myDevice) {
        this.myDevice = myDevice;
    }

    public MyDevice getMyDevice() {
        return myDevice;
    }

    public MyDevice myDevice;

    @Override
    public void onCreate() {
        super.onCreate();

        PreferencesUtil mPref = new PreferencesUtil(this);
        // Clears any download index and status left over from a previous run.
        mPref.setInt("getkey_Apk_Download_Index", 0);
        mPref.setBoolean("getkey_Apk_Download_status", false);

        localImageObjSelectedSet = new HashSet<MachineBitmap>();
        localVideoObjSelectedSet = new HashSet<MachineBitmap>();

        OnlineLoopSelectedSet = new HashSet<OnlineVideoBean>();
        OnlineRelateSelectedSet = new HashSet<OnlineVideoBean>();
        OnlineExceptionSelectedSet = new HashSet<OnlineVideoBean>();
        OnlineMonitorSelectedSet = new HashSet<OnlineVideoBean>();
        OnlineSecondarySelectedSet = new HashSet<OnlineVideoBean>();

        // WIDTH and HEIGHT must be read before initImageLoader, which passes them to the memory
        // cache options.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WIDTH = dm.widthPixels;
        HEIGHT = dm.heightPixels;
        PIXEL_DENSITY = dm.density;

        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());

        listShow = new ArrayList<ScanResult>();
        Log.d(TAG, "vlcApplication程序主入口");
        zSingleThreadPool = Executors.newSingleThreadExecutor();

        // 初始化微信的信息
        IWXAPI api = WXAPIFactory.createWXAPI(this, WeChatAppID, true);
        api.registerApp(WeChatAppID);

        startService(new Intent(this,zzService.class));


        String langCode = PreferenceManager.getDefaultSharedPreferences(this).getString("set_locale", "");
        // An empty preference leaves the system locale unchanged.
        if (!langCode.equals("")) {

            Locale locale;

            // workaround due to region code
            if (langCode.equals("zh-TW")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (langCode.startsWith("zh")){
                locale = Locale.CHINA;
            } else if (langCode.equals("pt-BR")) {
                locale = new Locale("pt", "BR");
            } else if (langCode.equals("bn-IN") || langCode.startsWith("bn")) {
                locale = new Locale("bn", "IN");
            } else {
                // language code contains region
                if (langCode.contains("-")) {
                    langCode = langCode.substring(0, langCode.indexOf('-'));
                }
                locale = new Locale(langCode);
            }
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }



        // instance must be set before reInitConnectState and the receiver run, because both pass
        // VLCApplication.instance to MeHomeService.CancelNoti.
        instance = this;
        registerReceiver();
        reInitConnectState();


        initImageLoader();

        getDecodeInit();
    }


    /*
    得到保存的解码方式初始化 硬解 或者 软解
     */

    void getDecodeInit()
    {
        PreferencesUtil preferencesUtil = new PreferencesUtil(VLCApplication.this);
        // The default is "0" and only the exact string "1" turns on hardware decoding; any other
        // value gives 0. A null result leaves hwdecode as it was.
        String strhwdecode = preferencesUtil.getString("hwdecode","0");
        if(strhwdecode == null){
            Log.e(TAG,"hwdecode is null");
        }else{
            Log.e(TAG,strhwdecode);
            if(strhwdecode.equals("1")){
                hwdecode = 1;
            }else{
                hwdecode = 0;
            }
        }

    }

    private void initImageLoader() {
        // Three loader threads at reduced priority, a 2 MB frequency-limited memory cache, a disk
        // cache of 50 MB or 100 files, and a 5 s connect timeout with a 30 s read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                .memoryCacheExtraOptions(WIDTH, HEIGHT)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(
                        new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).memoryCacheSize(
                        2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(
                        new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)) // connectTimeout
                // (5 s),
                // readTimeout
                // (30 s)
                // 超时时间
                .writeDebugLogs() // Remove for releaseApp
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onTerminate() {
        unregisterReceiver();
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w(TAG, "System is running low on memory");
    }

    /**
     * @return VLCApplication context
     */
    public static Context getAppContext() {
        return instance;
    }

    public static VLCApplication getInstrance() {
        return instance;
    }

    /**
     * @return VLCApplication Resources
     */
    public static Resources getAppResources() {
        // Unlike getAppContext, this returns null instead of failing when called before onCreate.
        return instance == null ? null : instance.getResources();
    }


    /*
    * 重置wifi的状态
    * */
    void reInitConnectState()
    {
        try {
            WifiManager wifiManager = (WifiManager) this.getSystemService(Activity.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String strSsidGet = wifiInfo.getSSID();
            // A null SSID, or one that matches no dash cam prefix, counts as disconnected. For
            // example, "\"M-1234\"" matches strSsidStartCom and "\"VLT-9\"" matches through
            // contains, while "<unknown ssid>" matches nothing.
            if (strSsidGet == null ||( !strSsidGet.startsWith(strSsidStart)
                    && !strSsidGet.contains(strSsidStartVLT)
                    && !strSsidGet.startsWith(strSsidStartCom)
                    && !strSsidGet.contains(strSsidStartCheYaTu)
                    && !strSsidGet.contains(strSsidStartP)
                    && !strSsidGet.contains(strSsidStartMeHome))) {
                Log.e(TAG, "连接的wifi是Null");
                // On disconnect, the flag, camera address and cached video list are reset and the
                // notification is cancelled before "wifistatechange" is posted, so subscribers see
                // the cleared state.
                Constant.CarRecordContant.bConnected = false;
                ip = "192.168.1.1";

                Constant.CarRecordContant.mVideoInfo.clear();

                MeHomeService.CancelNoti(VLCApplication.instance);
                EventBus.getDefault().post(new BusEvent("wifistatechange"));

            } else {
                Log.e(TAG, "连接的wifi是 ： " + strSsidGet);
                Constant.CarRecordContant.bConnected = true;
                // Storing isshowdialog as true lets other screens know a camera connection has
                // been made.
                PreferencesUtil mPref = new PreferencesUtil(VLCApplication.this);
                mPref.setBoolean("isshowdialog",true);

                EventBus.getDefault().post(new BusEvent("wificonnected"));
            }
        }catch (Exception e){

        }

    }

    private void registerReceiver() {
        // Listens for connectivity changes, Wi-Fi enable and disable, network state changes and
        // scan results; each one triggers onReceive.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.SCAN_RESULTS");
        myReceiver = new ConnectionChangeReceiver();
        registerReceiver(myReceiver, filter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(myReceiver);
    }

    public static boolean isAppCurrentTop() {
        ActivityManager am = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the topmost task and reports whether its top activity belongs to the app's
        // package. appTask.get(0) assumes at least one task is returned.
        List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo currentTop = appTask.get(0);
        return currentTop.topActivity.getClassName().contains("com.lanbetro.tv.Carcam");
    }

    /*
    * 判断是否显示连接时 的认证 界面
    *
    * */

    public static boolean checkConnectAuth(Activity aty)
    {
        // The auth screen opens only when the preference requires it and a camera is connected.
        // The same condition is returned, so the caller can stop its own flow.
        boolean need = new PreferencesUtil(aty).getBoolean("Identi_Code_Need", false);
        if(need && Constant.CarRecordContant.bConnected){
            Intent userman = new Intent();
            userman.setClass(aty,
                    activity_connect_auth_identycode.class);
            aty.startActivity(userman);
        }

        return need&&Constant.CarRecordContant.bConnected;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  以下为了处理连接 或 断开wifi的事件
    ///////////////////////////////////////////////////////////////////////////

    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A lost Wi-Fi connection repeats the reset done in reInitConnectState.
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);


            WifiManager wifiManager = (WifiManager) VLCApplication.this.getSystemService(Context.WIFI_SERVICE);

            if (!wifiNetInfo.isConnected()) {
                Log.e(TAG, "----网络不可以用");
                Constant.CarRecordContant.bConnected = false;
                ip = "192.168.1.1";

                // The null check guarantees a list exists, so the clear below always has something
                // to empty.
                if(Constant.CarRecordContant.mVideoInfo == null){
                    Constant.CarRecordContant.mVideoInfo = new ArrayList<>();
                }
                Constant.CarRecordContant.mVideoInfo.clear();

                MeHomeService.CancelNoti(VLCApplication.instance);
                EventBus.getDefault().post(new BusEvent("wifistatechange"));
            } else {
                Log.e(TAG, "----wifi 网络可以用");
                int wifiState = wifiManager.getWifiState();
                // When Wi-Fi is connected and enabled, "wifistatechange" is posted first.
                // reInitConnectState then posts "wificonnected" or a second "wifistatechange",
                // depending on the SSID.
                if(wifiState == WifiManager.WIFI_STATE_ENABLED){
                    EventBus.getDefault().post(new BusEvent("wifistatechange"));
                    reInitConnectState();
                }
            }
        }
    }

}
