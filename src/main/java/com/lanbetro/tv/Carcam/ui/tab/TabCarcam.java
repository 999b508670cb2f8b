/*
 * Runs a live dashcam view: it binds to the TCP command service, plays the camera's HTTP H.264
 * stream in an IjkVideoView, and switches between portrait and full-screen landscape layouts.
 * Playback starts after GoDownloadSystemIni fetches the device's system ini. A successful download
 * is parsed for resolution and audio-record settings, and either outcome then posts message 12 to
 * handlerRecord, which plays videoUrl or liveUrl. EventBus text events report Wi-Fi and download
 * state. handlerRecord drops every message while isRunRecording is false, which is the case after
 * onPause and before resumeListen. Download state lives in static lists in
 * Constant.CarRecordContant; a running download makes live-view requests ask for confirmation
 * first.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.service.zzService;
import com.lanbetro.tv.Carcam.ui.activity_connect_auth_identycode;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_setting;
import com.lanbetro.tv.Carcam.ui.tab.tab3ex.TabAlbumBase;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoActivity;
import com.lanbetro.tv.Carcam.ui.video.VideoBrowseActivity;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.ini4j.InvalidFileFormatException;
import org.ini4j.Wini;
import org.videolan.libvlc.VLCApplication;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

public class TabCarcam extends TabAlbumBase implements View.OnClickListener {
	public static final String TAG = "VideoPlayerActivity";
	/**
	 * Message codes for handlerRecord. OPENING shows the progress bar and SURFACE_SIZE calls
	 * changeSurfaceSize. SHOW_TIME_VIEW, HIDE_TIME_VIEW, LIVING and PLAYRECOEDED have no case
	 * there, so HIDE_TIME_VIEW, the only one of them that is sent, reaches default and does
	 * nothing. The handler also uses the literal codes 9 to 17.
	 */
	private static final int SHOW_TIME_VIEW = 4;
	private static final int HIDE_TIME_VIEW = 5;
	private static final int OPENING = 6;
	private static final int LIVING = 7;
	private static final int PLAYRECOEDED = 8;
	private static final int SURFACE_SIZE = 3;
	
	/**
	 * One player serves both the main stream and the rear stream. Its current data source decides
	 * which way the switch button goes and whether a playback error is reported as a rear-camera
	 * failure.
	 */
	@BindView(id = R.id.video_view)
	private IjkVideoView videoView;
	
	@BindView(id = R.id.backTv)
	LinearLayout backTv;

	/**
	 * player
	 */

	@BindView(id = R.id.video_player_title)
	private TextView mTextTitle;

	@BindView(id = R.id.all_screen_setbtn)
	LinearLayout all_screen_setbtn;

	@BindView(id = R.id.video_player_overlay)
	private View mLayout;
	@BindView(id = R.id.video_player_playpause)
	private ImageView btnPlayPause;

	@BindView(id = R.id.fullscrImg)
	private ImageView fullscrImg;

    @BindView(id=R.id.mainlv)
	private View mainlv;

    @BindView(id=R.id.full_screenRl)
	RelativeLayout full_screenRl;
    //Left 是点击全屏后左侧的那个control条
	@BindView(id=R.id.full_screenRlLeft)
	LinearLayout full_screenRlLeft;

	@BindView(id=R.id.setBtn)
	RelativeLayout setBtn;
	@BindView(id=R.id.setBtn3)
	RelativeLayout setBtn3;
	@BindView(id=R.id.snapShot2)
	private ImageView snapShot2;
	@BindView(id=R.id.videoRecord)
	private View videoRecord;
	@BindView(id=R.id.videoRecord2)
	private LinearLayout videoRecord2;


	/**
	 * Root view from inflaterView. setupView and handler messages 13 and 14 look up the help,
	 * snapshot and switch buttons through it, so it must be inflated before either of them runs.
	 */
	private View v = null;
	@BindView(id=R.id.isonline)
	private TextView isonline;
	private String online;
	private String offline;
	/**
	 * When true, the next wificonnected event goes straight to live view. initData, onPause and
	 * that event handler all reset it to false.
	 */
	private boolean bSelect = false;
	private boolean bconnect_set = false;
	/**
	 * Inside this class the name TCPService resolves to this field rather than to the type, so
	 * calls like TCPService.getmTCPCommService() use the connection bound in BindService.
	 * getmTCPCommService() returns null until that connection is made.
	 */
	private TCPService TCPService;
	private String strTem = "";
	boolean bPlayEvent = false;
	/**
	 * When true, the next playlive or playDevicelive call clears it and skips starting playback.
	 */
	boolean bExit = false;
	@BindView(id=R.id.no_voiceRl)
	RelativeLayout no_voiceRl;
	@BindView(id=R.id.no_voiceRlBig)
	RelativeLayout no_voiceRlBig;
	@BindView(id=R.id.no_voiceRl3)
	RelativeLayout no_voiceRl3;
	@BindView(id=R.id.no_voice_small)
	ImageView no_voice_img;
	@BindView(id=R.id.no_voice_big)
	ImageView no_voice_big;
	@BindView(id=R.id.no_voice_small3)
	ImageView no_voice_small3;

	/**
	 * Last audio-record state the camera accepted. setVolume changes it only when
	 * SendConfigToCarcam reports success. The mute buttons read it to decide which way to toggle.
	 */
	private boolean isVolum = true;
	
	@BindView(id=R.id.rescan)
	private View rescan;

	/**
	 * Optional stream URL from the launching intent. When it is set, handler message 12 and the
	 * switch button play it instead of liveUrl.
	 */
	private String videoUrl = null;
	private String liveUrl = null;
	/**
	 * Buffer
	 */
	@BindView(id=R.id.progress)
	private ProgressBar progress;

	/**
	 * 无网络时显示的控件
	 */
	@BindView(id=R.id.nullView)
	RelativeLayout nullView;

	/**
	 * 无连接无网络
	 */
	@BindView(id=R.id.noConnectLy)
	RelativeLayout noConnectLy;
	/**
	 * Set when the user asks for full screen by hand. While it is true, the orientation listener
	 * will not force portrait for an upright device; tilting into either landscape range clears
	 * it.
	 */
	private boolean clickToScreen = false;
	
	@BindView(id=R.id.tv_resolution)
	private TextView tv_resolution;
	@BindView(id=R.id.tv_resolution2)
	private TextView tv_resolution2;
	
	@BindView(id=R.id.tv_resolution3)
	private TextView tv_resolution3;

	@BindView(id=R.id.giv_demo)
	public GifImageView gifImageView;
	@BindView(id=R.id.giv_demo2)
	public GifImageView gifImageView2;
	@BindView(id=R.id.giv_demo3)
	public GifImageView gifImageView3;

	/**
	 * 正常情况的下面条
	 */
	@BindView(id=R.id.ijk_onlineLy)
	LinearLayout ijk_onlineLy;

	/**
	 * Passed to the guide screen as its "currentIndex" extra.
	 */
	public static int nCurItem = 0;

	/**
	 * These are static, so the values written by playlive and playDevicelive are shared by every
	 * instance of this tab.
	 */
	static boolean bLive = false;
	static int nPlayState = OPENING;
	
	/**
	 * Set to true when the record button opens VideoBrowseActivity.
	 */
	public static boolean bChangeToAlbum = false;

	private AlertDialog dialog;
	private ErrorDialog exitDialog;

	/**
	 * Gate for handlerRecord, which ignores every message while this is false. ListenRecording
	 * sets it; onPause, onDestroy and a disconnect reported by wifistatechange clear it.
	 */
	private boolean isRunRecording;

	/**
	 * Last video geometry passed to setSurfaceSize; onConfigurationChanged re-sends these values.
	 * They stay 0 until the first call, and setSurfaceSize ignores a zero area.
	 */
	private int mVideoHeight;
	private int mVideoWidth;
	private int mSarNum;
	private int mSarDen;
	/**
	 * A second connection to TCPCommService, bound through the application context in initData.
	 * onDestroy unbinds it from that same context, separately from the one bound by BindService.
	 */
	private TCPService mTCPService;
	private OrientationEventListenerImpl listener;

	/**
	 * Binds through the activity, so onDestroy has to unbind through getActivity() too.
	 */
	private void BindService() {
		TCPService = new TCPService();
		getActivity().bindService(new Intent(getActivity(), TCPCommService.class), TCPService, Context.BIND_AUTO_CREATE);
	}

	private void setupView() {
		backTv.setOnClickListener(this);
		no_voiceRl.setOnClickListener(this);
		no_voiceRlBig.setOnClickListener(this);
		no_voiceRl3.setOnClickListener(this);
		btnPlayPause.setOnClickListener(this);
		snapShot2.setOnClickListener(this);
		videoRecord.setOnClickListener(this);
		videoRecord2.setOnClickListener(this);
		all_screen_setbtn.setOnClickListener(this);
		setBtn.setOnClickListener(this);
		setBtn3.setOnClickListener(this);
		mTextTitle.setText(getActivity().getIntent().getStringExtra("name"));

		rescan.setOnClickListener(this);
		// These controls have no @BindView field, so they are found through the root view and
		// wired to the shared onClick.
		for (int id : new int[]{R.id.help_parent, R.id.help_btn, R.id.snapShot, R.id.setting, R.id.qiehuanBtn, R.id.qiehuanBtnBig}) {
			v.findViewById(id).setOnClickListener(this);
		}
		pathIsExist();
		
		// Taps on the video go to onDoubleClick, which separates a single tap (toggle the
		// landscape controls) from a double tap (toggle orientation).
		videoView.setOnTouchListener(new onDoubleClick());
	}

	@Override
	protected View inflaterView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to its
		// container.
		v = inflater.inflate(R.layout.tab_carcam, container, false);

		return v;
	}

	@Override
	protected void initData() {
		super.initData();

		// Enabled here and disabled in onDestroy; it rotates the activity by sensor angle while
		// system auto-rotate is on.
		listener = new OrientationEventListenerImpl(getActivity());
		listener.enable();
		
		mTCPService = new TCPService();
		getActivity().getApplicationContext().bindService(new Intent(getActivity(), TCPCommService.class), mTCPService, Context.BIND_AUTO_CREATE);

		online = getResources().getString(R.string.online);
		offline = "去连接";
		strTem = getResources().getString(R.string.device_mc);

		bSelect = false;
		// Registered before any event can be posted from below and unregistered in onDestroy;
		// onEventMainThread receives the events.
		EventBus.getDefault().register(this);

		isonline.setOnClickListener(this);
		BindService();
		zInit();
		setupView();

		// The first rendered frame sends message 11, which hides the progress bar and starts the
		// flash GIFs.
		videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				Log.d("zwh","what="+what);
				switch (what) {
					case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:// 第一帧画面开始渲染
						handlerRecord.sendEmptyMessage(11);
						break;
				}
				return false;
			}
		});
		
		// Only failures on the rear stream, detected by the "livesubstreamback.h264" path, send
		// message 15 to show a toast. Errors on the main stream are only logged.
		videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				Log.d("zwh", "这是播放失败吗？");
					if (mp!=null){
						Log.d("zwh", "播放失败"+mp.getDataSource());
						if(mp.getDataSource().contains("livesubstreamback.h264")){
							handlerRecord.sendEmptyMessage(15);
						} 
						
					}
				return false;
			}
		});
		videoUrl = getActivity().getIntent().getStringExtra("videourl");
		liveUrl = getActivity().getIntent().getStringExtra("liveUrl");
		// With no intent URL, the main stream falls back to the livesubstream.h264 path on the ip
		// held by VLCApplication.
		if (StringUtil.isEmpty(liveUrl)){
			liveUrl = "http://" + VLCApplication.getInstrance().ip +"/livesubstream.h264";
		}
		
		
		// Drops download entries left from earlier, so Downning starts by reporting no running
		// download.
		if (Constant.CarRecordContant.mVideoInfo!=null){
			Constant.CarRecordContant.mVideoInfo.clear();
		}
		
		// resumeListen opens the handler gate before onLoadItem, so the message 12 that the ini
		// download posts later is not dropped.
		resumeListen();
		if (NetUtil.hasNet(getActivity())) {
			EventBus.getDefault().post(new BusEvent("GetDeviceList"));
		}
		onLoadItem();
	}

	private void getDevice() {
	}

	public void DownLoadDevicePic() {
		// Creates an empty list when none exists, so the loop below runs zero times instead of
		// failing.
		if (Constant.CarRecordContant.mDeviceData == null) {
			Constant.CarRecordContant.mDeviceData = new ArrayList<>();
			Constant.CarRecordContant.mDeviceData.clear();
		}

		Configuration conf = getResources().getConfiguration();
		for (int i = 0; i < Constant.CarRecordContant.mDeviceData.size(); i++) {
			String strUrl = Constant.CarRecordContant.mDeviceData.get(i).get_cnhelp();
			String strPath = Constant.CarRecordContant.mDeviceData.get(i).get_cnhelp_local();

			String iconUrl = Constant.CarRecordContant.mDeviceData.get(i).get_icon();
			String iconPath = Constant.CarRecordContant.mDeviceData.get(i).get_icon_local();

			// The English help file replaces the Chinese one when the locale's language is
			// English, whatever its region. Icons are fetched either way.
			if (Locale.ENGLISH.getLanguage().equals(conf.locale.getLanguage())) {
				strUrl = Constant.CarRecordContant.mDeviceData.get(i).get_enhelp();
				strPath = Constant.CarRecordContant.mDeviceData.get(i).get_enhelp_local();
			}

			// A pair is downloaded only when both its URL and its local path are present.
			if ((strUrl != null) && (strPath != null)) {
				DownFile(strUrl, strPath);
			}
			if ((iconUrl != null) && (iconPath != null)) {
				DownFile(iconUrl, iconPath);
			}
		}
	}

	/**
	 * Returns at once for a null URL. Otherwise it creates the icon directory on the calling
	 * thread and downloads on a new thread with xUtils HttpUtils into strFileName. Success posts
	 * "DownDevicePicFinish", which onEventMainThread takes no action on; failure is ignored.
	 * Exceptions thrown while setting this up are only printed.
	 */
	public void DownFile(final String strUrl, final String strFileName) {
		if (strUrl == null) {
			return;
		}
		try {
			FileUtils.makeDir(Constant.CarRecordContant.CONFIG_ICONPATH);
			new Thread() {
				public void run() {
					HttpUtils http = new HttpUtils();
					http.download(strUrl, strFileName, new RequestCallBack <File>() {
						@Override
						public void onSuccess(ResponseInfo <File> responseInfo) {
							EventBus.getDefault().post(new BusEvent("DownDevicePicFinish"));
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initPoint() {
	}
	
	void setModelInfo() {
		bconnect_set = false;
	}

	/**
	 * Returns null when NetUtil finds no Wi-Fi connection info.
	 */
	private String getSSID() {
		WifiInfo wifiInfo = NetUtil.checkWifiSsd(getActivity());
		if (wifiInfo == null) {
			return null;
		} else {
			return wifiInfo.getSSID();
		}
	}

	/**
	 * Acts only if the camera is flagged as connected, an SSID is known and Wi-Fi is connected. It
	 * then starts TCPCommService and opens live view, or shows NoticeLive when a download is
	 * running.
	 */
	void itemclick() {
		 if( Constant.CarRecordContant.bConnected &&getSSID() !=null
		 &&NetUtil.checkWifiIsConnect(getActivity()))
		 {
			 Log.e("VideoPlayerActivity","TCPCommService isTcpCommRunning: "+TCPCommService.isTcpCommRunning());
			 Log.e("VideoPlayerActivity","start TCPCommService");
			 getActivity().getApplicationContext().startService(new Intent().setClass(getActivity().getApplicationContext(), TCPCommService.class));
			 if (!Downning()) {
				 try {
					 // This 500 ms wait runs on the calling thread before live view is launched.
					 Thread.sleep(500);
				 } catch (InterruptedException e) {
					 e.printStackTrace();
				 }
				 MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
			 } else {
				 NoticeLive();
			 }
		 }
	}

	private void setOnlineText(String str, int TextColor, int TextBg) {
		getActivity().getResources();
		isonline.setText(str);
	}

	/**
	 * Does nothing unless the camera is flagged as connected and an SSID is readable; exceptions
	 * are swallowed. Otherwise it shows the online bar, starts playback through the ini download
	 * if the player is idle, and starts TCPCommService when Wi-Fi is connected. Without Wi-Fi it
	 * shows the no-connection views and the offline label.
	 */
	void initNetView() {
		try {
			 if (Constant.CarRecordContant.bConnected) {
			 String strSsidGetNew = getSSID();

			 if(strSsidGetNew!=null)
			 {
			 ijk_onlineLy.setVisibility(View.VISIBLE);
			 nullView.setVisibility(View.GONE);
			 noConnectLy.setVisibility(View.GONE);
			 setOnlineText(online, R.color.white, R.drawable.bg_statec);
			 // The ini is requested only when nothing is playing, so repeated connect or state
			 // events do not restart a running stream.
			 if(videoView!=null&&!videoView.isPlaying()){
				 GoDownloadSystemIni();
			 }
			 
			 if(NetUtil.checkWifiIsConnect(getActivity())){
				 Log.e("VideoPlayerActivity","TCPCommService isTcpCommRunning: "+TCPCommService.isTcpCommRunning());
				 Log.e("VideoPlayerActivity","start TCPCommService");
				 getActivity().getApplicationContext().startService(new Intent().setClass(getActivity().getApplicationContext(), TCPCommService.class));
				 getResources().getString(R.string.device_mc);
				 Log.e("VideoPlayerActivity","----TCPCommService.ProductModel: " + TCPCommService.ProductModel);
				 // forSetCurrentDevice runs only once the service holds a model other than the
				 // "unknow" value.
				 if(!TCPCommService.ProductModel.equals("unknow")){
					 forSetCurrentDevice();
				 }
			 }else{
				 ijk_onlineLy.setVisibility(View.GONE);
				 nullView.setVisibility(View.VISIBLE);
				 noConnectLy.setVisibility(View.VISIBLE);
				 setOnlineText(offline, R.color.lightOrange, R.drawable.bg_state);
			 }
			 
			 setModelInfo();
			 }
			 }
		} catch (Exception e) {
		}
	}

	private void forSetCurrentDevice(){
	}

	/**
	 * EventBus delivers to methods named onEventMainThread on the main thread. Text is compared
	 * without case, and unmatched events are ignored.
	 */
	public void onEventMainThread(BusEvent event) {
		Log.e("VideoPlayerActivity","----"+event.getText());
		if (event.getText().equalsIgnoreCase("wificonnected")) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			 // For each key listed in R.array.machine_ini_fields, copies its value from the
			 // [funcset] section of the downloaded ini into preferences under the same key. Parse
			 // and IO errors are logged and leave the preferences unchanged.
			 ApiUtils.GoDownloadSystemIni(new LoadSystemIniListener() {
			
			 @Override
			 public void downloadSuccess() {
			  PreferencesUtil preferencesUtil = new PreferencesUtil(getActivity());
			  String path = Constant.SDPath.PATH_SYSTEM_INI;
			  File file = new File(path);
			  if (file.exists()) {
			  try {
			  Wini ini = new Wini(file);
			  String[] machine_infos =
			  getResources().getStringArray(R.array.machine_ini_fields);
			  for (int i = 0; i < machine_infos.length; i++) {
			  String sectionValue = ini.get("funcset", machine_infos[i]);
			  Log.e("VideoPlayerActivity", machine_infos[i] + " : " + sectionValue);
			  preferencesUtil.setString(machine_infos[i], sectionValue);
			  }
			  } catch (InvalidFileFormatException e) {
			  Log.e("VideoPlayerActivity", e.toString());
			  e.printStackTrace();
			  } catch (IllegalStateException e) {
			  Log.e("VideoPlayerActivity", e.toString());
			  e.printStackTrace();
			  } catch (IOException e) {
			  Log.e("VideoPlayerActivity", e.toString());
			  e.printStackTrace();
			  }
			  }
			  }
			
			 @Override
			 public void downloadFail() {
			 }
			 });
			// Runs right away; it does not wait for the ini download above to finish.
			onLoadItem();
			 if (bSelect) {
			 bSelect = false;
			 if (!Downning()) {
			 MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
			 } else {
			 NoticeLive();
			 }
			 }
		} else if (event.getText().equalsIgnoreCase("wifidisconnected")) {
			// Clears the identity-code flag that zInit checks, drops download entries and
			// refreshes the views.
			new PreferencesUtil(getActivity()).setBoolean("Identi_Code_Need", false);
			Constant.CarRecordContant.mVideoInfo.clear();
			onLoadItem();
		} else if (event.getText().equalsIgnoreCase("AllDownComplete")) {
			MeHomeService.CancelNoti(getActivity());
		} else if (event.getText().equalsIgnoreCase("isRunning")) {
			MeHomeService.setNotiType();
		} else if (event.getText().equalsIgnoreCase("isNotRunning")) {
			MeHomeService.CancelNoti(getActivity());
		} else if (event.getText().equalsIgnoreCase("DeviceListChange")) {
			onLoadItem();
		} else if (event.getText().equalsIgnoreCase("wifistatechange")) {
			onLoadItem();
			// A disconnect closes the handler gate until resumeListen opens it again.
			if (!Constant.CarRecordContant.bConnected) {
				isRunRecording = false;
			}
		} else if (event.getText().equalsIgnoreCase("Message_SharedPerence_Devices_Update")) {
			onLoadItem();
		} else if ((event.getText().equalsIgnoreCase("got_sys_info"))
				|| (event.getText().equalsIgnoreCase("got_sys_info_2"))) {
			String strModel = event.getModel();
			Log.e("VideoPlayerActivity","----event.getModel():"+strModel);
		} else if (event.getText().equalsIgnoreCase("DownDevicePicFinish")) {
			// nothing to do once the device pictures are downloaded
		}else if(event.getText().equalsIgnoreCase("play")){
			bPlayEvent = true;
		}else if(event.getText().equalsIgnoreCase("have_back_video")){
			handlerRecord.sendEmptyMessage(13);
		} else if(event.getText().equalsIgnoreCase("not_back_video")){
			handlerRecord.sendEmptyMessage(14);
		}
	}

	/**
	 * Stops zzService and MeHomeService through the application context, then kills this process;
	 * no code after this call runs.
	 */
	void KillMySelful() {
		VLCApplication.getAppContext().stopService(new Intent(VLCApplication.getAppContext(), zzService.class));
		VLCApplication.getAppContext().stopService(new Intent(VLCApplication.getAppContext(), MeHomeService.class));

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Runs only when no download is active. It clears each static download list and sets it to
	 * null, then ends the process through KillMySelful. Exceptions are swallowed, so a failure
	 * part way through stops the cleanup silently.
	 */
	void Clean() {
		try {
			if (!Downning()) {
				if (Constant.CarRecordContant.mVideoInfo != null) {
					Constant.CarRecordContant.mVideoInfo.clear();
					Constant.CarRecordContant.mVideoInfo = null;
				}

				if (Constant.CarRecordContant.VideoTotalTime != null) {
					Constant.CarRecordContant.VideoTotalTime.clear();
					Constant.CarRecordContant.VideoTotalTime = null;
				}

				if (Constant.CarRecordContant.VideoTimeRange != null) {
					Constant.CarRecordContant.VideoTimeRange.clear();
					Constant.CarRecordContant.VideoTimeRange = null;
				}

				if (Constant.CarRecordContant.CuteList != null) {
					Constant.CarRecordContant.CuteList.clear();
					Constant.CarRecordContant.CuteList = null;
				}

				if (Constant.CarRecordContant.CombineList != null) {
					Constant.CarRecordContant.CombineList.clear();
					Constant.CarRecordContant.CombineList = null;
				}
				KillMySelful();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true if any entry in mVideoInfo is marked isRunning. When the list is null it is
	 * first replaced by an empty one, so callers never see null after this call.
	 */
	public boolean Downning() {
		boolean bHaveDown = false;
		if (Constant.CarRecordContant.mVideoInfo == null) {
			Constant.CarRecordContant.mVideoInfo = new ArrayList<>();
			Constant.CarRecordContant.mVideoInfo.clear();
		}
		for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
			if (Constant.CarRecordContant.mVideoInfo.get(i).isRunning) {
				bHaveDown = true;
				break;
			}
		}
		return bHaveDown;
	}

	private void onLoadItem() {
		initNetView();
	}

	/**
	 * Asks whether to stop running downloads before going live. Cancel only closes the dialog. OK
	 * marks every download entry as not running, cancels the notification and starts
	 * IjkVideoActivity, but it does not dismiss the dialog.
	 */
	private void NoticeLive() {
		final ErrorDialog errorDialog = new ErrorDialog(getActivity(), getString(R.string.notice_down_live), 1);
		errorDialog.show();
		errorDialog.getBtn_1().setText(getString(R.string.Cancel));
		errorDialog.getBtn_2().setText(getString(R.string.ok));
		errorDialog.getBtn_2().setTextColor(getActivity().getResources().getColor(R.color.frameActivityBlack));
		errorDialog.setBtn1Listener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorDialog.dismiss();
			}
		});
		errorDialog.setBtn2Listener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When mVideoInfo is null, OK does nothing.
				if(Constant.CarRecordContant.mVideoInfo != null) {
					for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
						Constant.CarRecordContant.mVideoInfo.get(i).isRunning = false;
					}
					MeHomeService.CancelNoti(getActivity());
					MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rescan:
			//设置手动点击全屏过
			clickToScreen = true;
			try {
				ChangeOrientation();
			} catch (Exception e) {
			}
			break;

		case R.id.help_parent:
		case R.id.help_btn:
			// Runs gc and waits one second off the main thread, then opens the guide.
			// FLAG_ACTIVITY_NEW_TASK is added to the intent, and any exception is swallowed.
			new Thread() {
				public void run() {
					try {
						System.gc();
						Thread.sleep(1000);
						Intent intent = new Intent(getActivity(), Connect_Guid_Activity.class);
						intent.putExtra("currentIndex", nCurItem);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						getActivity().startActivity(intent);
					} catch (Exception e) {

					}
				}
			}.start();

			break;

		case R.id.isonline:
			// When connected, this goes live, or shows NoticeLive if a download is running. When
			// not connected, it opens the system Wi-Fi settings.
			if (Constant.CarRecordContant.bConnected) {
				if (!Downning()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
				} else {
					NoticeLive();
				}
			} else {
				Intent intentwifi = new Intent("android.settings.WIFI_SETTINGS");
				startActivity(intentwifi);
			}
			break;

		case R.id.snapShot:
		case R.id.snapShot2:
			
			snapShot();
			break;

		case R.id.setting:
		case R.id.all_screen_setbtn:
		case R.id.setBtn:
		case R.id.setBtn3:
			// Passes the current Wi-Fi SSID, as WifiInfo reports it, to the settings screen under
			// the key "ssid".
			WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String ssed = wifiInfo.getSSID();
			Intent intent = new Intent();
			intent.setClass(getActivity(), activity_machine_setting.class);
			Bundle bundle = new Bundle();
			bundle.putString("ssid", ssed);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.no_voiceRl:
		case R.id.no_voiceRlBig:
		case R.id.no_voiceRl3:
			// Asks for the opposite of the last accepted state; setVolume updates isVolum and the
			// icons only after the camera accepts.
			if(isVolum){
				setVolume(false);
			}else{
				setVolume(true);
			}
			break;
		case R.id.qiehuanBtnBig:
		case R.id.qiehuanBtn:
			// If the rear stream is playing, this goes back to the main stream and restores the
			// resolution label; otherwise it switches to the rear stream and labels it 720P.
			String playUrl = "http://" + VLCApplication.getInstrance().ip +"/livesubstreamback.h264";
			Log.d("zwh","当前播放的地址是"+videoView.getmMediaPlayer().getDataSource());
		if(playUrl.equals(videoView.getmMediaPlayer().getDataSource())){
			// the tag already holds the full "...直播中" label
			Object resolutionTag = tv_resolution.getTag();
			// The tag holds the label saved by message 9. With no tag, or an empty one, the label
			// falls back to the 1080P text.
			String resolutionText = (resolutionTag == null || StringUtil.isEmpty(resolutionTag.toString())) ? "1080P直播中" : resolutionTag.toString();
			tv_resolution.setText(resolutionText);
			tv_resolution2.setText(resolutionText);
			tv_resolution3.setText("直播中");
			videoView.pause();
			// The current stream is stopped before the new path is set on the same view.
			videoView.stopPlayback();
			if (videoUrl != null){
				playDevicelive(videoUrl);
			}else {
				playlive();
			}
		}else {
			Log.d("zwh","切换");
			videoView.pause();
			videoView.stopPlayback();
			tv_resolution.setText("720P直播中");
			tv_resolution2.setText("720P直播中");
			tv_resolution3.setText("直播中");
			playDevicelive(playUrl);
		}
			break;

		case R.id.videoRecord2:
		case R.id.videoRecord:
			try {
				bChangeToAlbum = true;

				Intent intent5 = new Intent();
				intent5.setClass(getActivity(), VideoBrowseActivity.class);
				startActivity(intent5);
			} catch (Exception e) {
			}

			break;
			case R.id.backTv:
				ChangeOrientation();
				break;
			case R.id.video_player_playpause:
				// The icon follows the state after the toggle: pause while playing, play while
				// paused.
				if (videoView.isPlaying()) videoView.pause(); else videoView.start();
				btnPlayPause.setImageResource(videoView.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
				break;
		}
	}

	/**
	 * Starts MeHomeService when it is not already running. If the stored "Identi_Code_Need" flag
	 * is set, it opens the identity-code screen and clears isRunRecording.
	 */
	private void zInit() {
		boolean isRun = SomeUtils.isServiceRunning(getActivity(), MeHomeService.class.getName());
		if (!isRun) {
			getActivity().startService(new Intent(getActivity(), MeHomeService.class));
		}

		boolean need = new PreferencesUtil(getActivity()).getBoolean("Identi_Code_Need", false);
		if (need) {
			showActivity(getActivity(), activity_connect_auth_identycode.class);
			isRunRecording = false;
		}

	}

	/**
	 * The no-argument Handler uses the looper of the thread that creates the fragment, so each
	 * case runs there and can touch views.
	 */
	Handler handlerRecord = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message is dropped while the gate is closed, including orientation layout
			// changes and playback restarts.
			if (!isRunRecording) {
				return;
			}

			switch (msg.what) {
			case OPENING:
				ShowProgressView();
				break;

			case SURFACE_SIZE:
				changeSurfaceSize();
				break;

			// msg.obj is the ini res_mode value. "1" (any case) gives the 1080P label and anything
			// else gives 720P. The label is also saved as a tag so the switch button can restore
			// it later.
			case 9:
				Log.e("VideoPlayerActivity", "设置分辨率");
				String value = (String) msg.obj;
				if(value != null){
					String tv_result = value.equalsIgnoreCase("1")? "1080P直播中":"720P直播中";
					tv_resolution.setText(tv_result);
					tv_resolution.setTag(tv_result);
					tv_resolution.setVisibility(View.VISIBLE);
					tv_resolution2.setText(tv_result);
					tv_resolution2.setTag(tv_result);
					tv_resolution2.setVisibility(View.VISIBLE);
					tv_resolution3.setText("直播中");
				}
				break;
			// Codes with no case of their own, such as 0 from resumeListen and HIDE_TIME_VIEW, end
			// here and do nothing.
			case 10:
			default:
				break;

			// Sent when the first frame renders. It hides the progress bar and gives each of the
			// three GIF views its own GifDrawable of the flash resource.
			case 11:
				HideProgressView();
				try {
					GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.flash);
					GifDrawable gifFromResource2 = new GifDrawable(getResources(), R.drawable.flash);
					GifDrawable gifFromResource3 = new GifDrawable(getResources(), R.drawable.flash);
					gifImageView.setImageDrawable(gifFromResource);
					gifImageView2.setImageDrawable(gifFromResource2);
					gifImageView3.setImageDrawable(gifFromResource3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Posted after the ini download, whether it succeeded or failed. It shows the progress
			// bar and plays videoUrl when set, otherwise liveUrl.
			case 12: Log.d("zwh", "找出不能播放的原因");
				if (videoView != null){
				ShowProgressView();
				if (videoUrl != null){
					playDevicelive(videoUrl);
				}else {
				playlive();
				}
				Log.d("zwh", "找出不能播放的原因");
				}
				break;
			// 13 shows both stream-switch buttons and 14 hides them, following the have_back_video
			// and not_back_video events.
			case 13:
			case 14:
				v.findViewById(R.id.qiehuanBtn).setVisibility(msg.what == 13 ? View.VISIBLE : View.GONE);
				v.findViewById(R.id.qiehuanBtnBig).setVisibility(msg.what == 13 ? View.VISIBLE : View.GONE);
				break;
			// Sent by the error listener when the rear stream fails. It stops the spinner and
			// shows a toast.
			case 15:
				HideProgressView();
				Toast.makeText(getActivity(), "播放失败，请检查后拉摄像头", Toast.LENGTH_SHORT).show();
				break;
			// 17 (landscape) and 16 (portrait) come from onConfigurationChanged and apply the
			// matching layout.
			case 17: hengping();
				break;
			case 16: shiping();
				break;
			}
			
		}

	};

	/**
	 * Opens the handler gate; resumeListen calls it.
	 */
	protected void ListenRecording() {
		isRunRecording = true;
	}

	private void HideProgressView() {
		if (progress.getVisibility() == View.VISIBLE) {
			progress.setVisibility(View.GONE);
		}
	}

	private void ShowProgressView() {
		if (progress.getVisibility() != View.VISIBLE) {
			progress.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * true shows the plain icon on all three mute buttons, and false shows the selected icon.
	 */
	public void updateVolumeUI(boolean isVolum){
		if(isVolum){
			no_voice_img.setImageResource(R.drawable.no_voice_small);
			no_voice_big.setImageResource(R.drawable.no_voice_small);
			no_voice_small3.setImageResource(R.drawable.no_voice_small);
		}else{
			no_voice_img.setImageResource(R.drawable.no_voice_small_sel);
			no_voice_big.setImageResource(R.drawable.no_voice_small_sel);
			no_voice_small3.setImageResource(R.drawable.no_voice_small_sel);
		}
	}
	
	/**
	 * Sends the audio-record setting to the camera. isVolum and the icons change only when the
	 * send reports success. Turning it off also sends CMD_SETFUNC_XUNFEI 0. Returns without
	 * sending while the service is not connected.
	 */
	public void setVolume(boolean openValue){
		// Until the service is connected there is no link to send on.
		if (TCPService.getmTCPCommService() == null) {
			return;
		}
		if(openValue){
			if (TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_AUDIORECORD,1)) {
				Log.d("zwh","开启声音录制功能发送成功");
				isVolum = true;
				updateVolumeUI(true);
				isVolum = true;
			}
		}else{
			if (TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_AUDIORECORD,0)) {
				Log.d("zwh","关闭声音录制功能发送成功");
				isVolum = false;
				updateVolumeUI(false);
				isVolum = false;
			}
			if (TCPService.getmTCPCommService()!=null){
				if (TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_XUNFEI, 0)) {
					Log.e("zwh","关闭语音命令功能发送成功");
				}
			}
		}
		
	}

	/**
	 * Plays liveUrl unless it is empty or bExit is set; a set bExit is only cleared. It posts
	 * "PlayLiveStart" and "VideoDownloadStop", shows the spinner and sends OPENING. Any exception,
	 * including a null liveUrl, is swallowed.
	 */
	public void playlive() {

		try {
			if (!liveUrl.equalsIgnoreCase("")) {
				if (bExit) {
					bExit = false;
				} else {
					videoView.setVideoPath(liveUrl);
					EventBus.getDefault().post(new BusEvent("PlayLiveStart"));
					ShowProgressView();
					videoView.start();
					bLive = true;
					// Static state, shared by every instance of this tab.
					nPlayState = OPENING;
					EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
					handlerRecord.sendEmptyMessage(HIDE_TIME_VIEW);
					handlerRecord.sendEmptyMessage(OPENING);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Like playlive but for the given URL, and it posts no EventBus events. Exceptions, such as a
	 * null argument, are swallowed.
	 */
	public void playDevicelive(String videoUrl) {

		try {
			if (!videoUrl.equalsIgnoreCase("")) {
				if (bExit) {
					bExit = false;
				} else {
					videoView.setVideoPath(videoUrl);
					ShowProgressView();
					videoView.start();
					bLive = true;
					nPlayState = OPENING;
					handlerRecord.sendEmptyMessage(HIDE_TIME_VIEW);
					handlerRecord.sendEmptyMessage(OPENING);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Creates the capture and video folders under the SD path returned by BitmapUtil, if they are
	 * missing.
	 */
	private void pathIsExist() {
		File file1 = new File(BitmapUtil.getSDPath() + "/mehome/capture/");
		if (!file1.exists()) {
			file1.mkdirs();
		}
		File file2 = new File(BitmapUtil.getSDPath() + "/mehome/video/");
		if (!file2.exists()) {
			file2.mkdirs();
		}
	}

	/**
	 * Only posts "NotifyCarcamSnapshot" on EventBus; no frame is captured here.
	 */
	private void snapShot() {
		try {
			EventBus.getDefault().post(new BusEvent("NotifyCarcamSnapshot"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-sends the stored video size first, then picks the layout message. Both messages pass
	 * through the handler gate, so the layout does not change while it is closed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setSurfaceSize(mVideoWidth, mVideoHeight, mSarNum, mSarDen);
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			handlerRecord.sendEmptyMessage(16);
		}
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {		
			handlerRecord.sendEmptyMessage(17);

		}
	}

	/**
	 * Takes the decor view size and swaps the two values when the width is the smaller one,
	 * because isPortrait is false. For example, a 1080 x 1920 view gives dw = 1920 and dh = 1080.
	 */
	private void changeSurfaceSize() {
		
		int dw = getActivity().getWindow().getDecorView().getWidth();
		int dh = getActivity().getWindow().getDecorView().getHeight();
		boolean isPortrait = false;

		// sanity check
		if ((dw > dh && isPortrait) || (dw < dh && !isPortrait)) {
			int d = dw;
			dw = dh;
			dh = d;
		}

		if (dw * dh != 0) {
			double density = (double) mSarNum / mSarDen;
		}
	}

	@Override
	public void onDestroy() {
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
		// Each connection is unbound from the context that bound it: the activity for TCPService
		// and the application for mTCPService.
		getActivity().unbindService(TCPService);
		getActivity().getApplicationContext().unbindService(mTCPService);
		listener.disable();
		EventBus.getDefault().unregister(this);
		isRunRecording = false;
		StringUtil.SetLanguageLocale(getActivity());

		super.onDestroy();
		bconnect_set = false;

		// Process-wide cleanup, which can end the process, runs only when the app is not the top
		// task.
		if (!VLCApplication.isAppCurrentTop()) {
			MeHomeService.CancelNoti(getActivity());
			Clean();
		}
	}

	/**
	 * Stops and releases the player and closes the handler gate. Errors from the player are
	 * swallowed so the rest of onPause still runs.
	 */
	@Override
	public void onPause() {

		try {
			 Log.d("zwh","播放停止");
				videoView.pause();
				videoView.stopPlayback();
				videoView.stopBackgroundPlay();
				videoView.release(true);
		} catch (Exception e) {
		}
		isRunRecording = false;
		bSelect = false;
		super.onPause();
	}


	/**
	 * A zero width or height is ignored, so the stored values are kept. Otherwise it stores the
	 * geometry and asks the handler to resize the surface.
	 */
	public void setSurfaceSize(int width, int height, int sar_num, int sar_den) {
		if (width * height == 0)
			return;

		mVideoHeight = height;
		mVideoWidth = width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		Message msg = handlerRecord.obtainMessage(SURFACE_SIZE);
		handlerRecord.sendMessage(msg);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	/**
	 * The delayed message 0 reaches the handler's default case and does nothing. The gate is open
	 * as soon as ListenRecording returns.
	 */
	void resumeListen() {
		handlerRecord.sendEmptyMessageDelayed(0, 1000);
		ListenRecording();
	}

	/**
	 * Posts "BackVideoSend", then downloads the system ini. Success parses it before restarting
	 * playback with message 12. Failure also sends 12, so playback is attempted either way.
	 */
	private void GoDownloadSystemIni() {
		Log.d("zwh","请求配置文件");
		EventBus.getDefault().post(new BusEvent("BackVideoSend"));
		ApiUtils.GoDownloadSystemIni(new LoadSystemIniListener() {

			@Override
			public void downloadSuccess() {
				parseSystemINI();
				Log.d("zwh","ini解析成功");	
				handlerRecord.sendEmptyMessage(12);
			}

			@Override
			public void downloadFail() {
				handlerRecord.sendEmptyMessage(12);
			}
		});
	}

	/**
	 * 获取分辨率，录音开关等状态
	 */
	private void parseSystemINI() {
		// Sends the [funcset] res_mode value to the handler as message 9 and applies audiorecord
		// through setVolume. Parse, IO and null-pointer errors are logged and skip the remaining
		// steps.
		Log.d("zwh", "解析parseSystemINI");
		String path = Constant.SDPath.PATH_SYSTEM_INI;
		File file = new File(path);

		try {
			Wini ini = new Wini(file);
			String resolution = ini.get("funcset", "res_mode");

			if (resolution != null) {
				Log.e("VideoPlayerActivity", "resolution : " + resolution);

				Message msg = Message.obtain();
				msg.what = 9;
				msg.obj = resolution;
				handlerRecord.sendMessage(msg);
			} else {
				Log.e("VideoPlayerActivity", "ini文件的分辨率是null");
			}
			String audiorecord = ini.get("funcset", "audiorecord");		
			String xunfeivoicewakeup = ini.get("funcset", "xunfeivoicewakeup");
			// Any value other than "1" (case-insensitive) turns audio recording off; a missing key
			// leaves it unchanged.
			if (audiorecord!=null){
				setVolume(audiorecord.equalsIgnoreCase("1")? true:false);
			}
		} catch (org.ini4j.InvalidFileFormatException e) {
			Log.e("VideoPlayerActivity", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("VideoPlayerActivity", e.toString());
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.e("VideoPlayerActivity", e.toString());
			e.printStackTrace();
		}

	}
	/**
	 * Toggles between requested landscape and portrait, swapping the full-screen window flags and
	 * applying the matching layout. It does nothing when the requested orientation is unspecified,
	 * reverse landscape or any other value.
	 */
	public void ChangeOrientation()
	{
		if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
		{
		
		}else {
			if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				shiping();
			}
			else if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				hengping();
			}
		}
	}
	/**
	 * Portrait layout: posts "showtab", then shows the overlay, the main list, the small
	 * resolution label, the first GIF and the small mute button, and hides the full-screen
	 * controls.
	 */
	public void shiping(){
		EventBus.getDefault().post(new BusEvent("showtab"));
		mLayout.setVisibility(View.VISIBLE);
        mainlv.setVisibility(View.VISIBLE);
		fullscrImg.setImageResource(R.drawable.all_screen);
		tv_resolution.setVisibility(View.VISIBLE);
		tv_resolution2.setVisibility(View.GONE);
		gifImageView.setVisibility(View.VISIBLE);
		gifImageView2.setVisibility(View.GONE);
		full_screenRl.setVisibility(View.GONE);
		full_screenRlLeft.setVisibility(View.GONE);
		no_voiceRl.setVisibility(View.VISIBLE);
		no_voiceRlBig.setVisibility(View.GONE);
		fullscrImg.setVisibility(View.VISIBLE);
		

	}
	/**
	 * Landscape layout: posts "hidetab", hides the portrait controls and shows only the left
	 * control strip.
	 */
	public void hengping(){
		EventBus.getDefault().post(new BusEvent("hidetab"));
		mLayout.setVisibility(View.GONE);
        mainlv.setVisibility(View.GONE);
		fullscrImg.setImageResource(R.drawable.smallscreen);
		tv_resolution.setVisibility(View.GONE);
		tv_resolution2.setVisibility(View.GONE);
		gifImageView.setVisibility(View.GONE);
		gifImageView2.setVisibility(View.GONE);
		full_screenRl.setVisibility(View.GONE);
		full_screenRlLeft.setVisibility(View.VISIBLE);
		videoRecord2.setVisibility(View.GONE);
		snapShot2.setVisibility(View.GONE);
		all_screen_setbtn.setVisibility(View.GONE);
		no_voiceRl.setVisibility(View.GONE);
		fullscrImg.setVisibility(View.GONE);
	}
	
	/**
	 * In landscape only, a single tap hides the left strip, the top bar and the big mute button if
	 * the strip is showing; otherwise it shows the strip again and keeps the record, snapshot and
	 * settings buttons hidden.
	 */
	public void oneClick(){
		if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			if (full_screenRlLeft.isShown())
			{
				full_screenRl.setVisibility(View.GONE);
				full_screenRlLeft.setVisibility(View.GONE);
				no_voiceRlBig.setVisibility(View.GONE);
			}
			else {
				full_screenRlLeft.setVisibility(View.VISIBLE);
				videoRecord2.setVisibility(View.GONE);
				snapShot2.setVisibility(View.GONE);
				all_screen_setbtn.setVisibility(View.GONE);
			}
		}
	}

	
/**
 * Counts ACTION_DOWN events. The first tap calls oneClick at once. A second tap within 500 ms
 * toggles orientation, and a slower one counts as another single tap. After the second tap all
 * counters reset. Every event is consumed.
 */
class onDoubleClick implements View.OnTouchListener{
		
		int count = 0;
		int firClick = 0;
        int secClick = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			try{				
				if(event.getAction() == MotionEvent.ACTION_DOWN)
		        {
		            count++;
		            if(count == 1)
		            {
		                firClick = (int) System.currentTimeMillis();
		                oneClick();
		            }
		            else if(count == 2)
		            {
		                secClick = (int) System.currentTimeMillis();
		                if(secClick - firClick < 500) //两次点击小于500ms 也就是连续点击
		                {
		                    ChangeOrientation();
		                } else {
		                	oneClick();
						}
		                count = 0;
		                firClick = 0;
		                secClick = 0;
		            }
		        }
			}catch(Exception e){}
			return true;
		}		
	}

	
	/**
	 * When the tab becomes visible again, this opens the handler gate and, if the camera is
	 * connected, downloads the ini, which restarts playback.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.d("zwh", "onHiddenChanged : " + hidden);
		isHidden=hidden;
		if (!isHidden){
			resumeListen();
		Log.d("zwh", "视频播放onHiddenChanged");
		if(Constant.CarRecordContant.bConnected){
			GoDownloadSystemIni();
		}
		}
	}
	/**
	 * Updated by onHiddenChanged. onResume checks it so that a hidden tab does not start playback.
	 */
	private boolean isHidden=false;
	
	/**
	 * The gate is opened even while the tab is hidden, but playback is only requested when the tab
	 * is visible and connected.
	 */
	@Override
	public void onResume() {
		super.onResume();
		resumeListen();
		Log.d("zwh", "onResume");
		if (isHidden) {
			Log.e("VideoPlayerActivity", "fragment is hidden, 不触发onresume的方法");
		}else {
			Log.d("zwh", "视频播放onResume");
			if(Constant.CarRecordContant.bConnected){
				GoDownloadSystemIni();
			}
		}
	}
	
	/**
	 * Sets the requested orientation from the sensor angle in degrees. It acts only while system
	 * auto-rotate is on.
	 */
	class OrientationEventListenerImpl extends OrientationEventListener{   
		public OrientationEventListenerImpl(Context context) {   
	         super(context);   
	     }   
	     @Override   
	     public void onOrientationChanged(int orientation) { 
	    	 
	    	 //首先判断自动旋转有没有开启，没开启就不会效果啦
				int autoRotate = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
				if (autoRotate!=0) {
             // 0 to 45 or at least 315 means upright: portrait, unless clickToScreen is set. The
             // unknown value -1 matches no range.
             if (((orientation <= 45) && (orientation >= 0)) || (orientation >=315)){
            	 if(!clickToScreen){
	            	 if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) { //避免多次执行方法
	            		 getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
	            	 }
            	 }
	                 		
             }   
             // 225 to 315 forces landscape and clears clickToScreen. Because this test runs after
             // the one above, exactly 315 ends in landscape.
             if (orientation >= 225 && orientation <=315){
            	 if(getActivity().getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { //避免多次执行方法
            		 getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置横屏
            	 }
            	 clickToScreen = false;
             }   
             // 45 to 135 forces reverse landscape. Exactly 45 first passes the upright test and
             // ends here. Angles from 136 to 224 change nothing.
             if(orientation >= 45 && orientation <=135){
            	 if(getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {//避免多次执行方法  
            	 getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);//设置反横屏 
            	 clickToScreen = false;
            	 }
             }   
				}
	     }   
	 }
	
	
}
