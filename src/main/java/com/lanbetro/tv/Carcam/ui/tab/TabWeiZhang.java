/*
 * Lists the video files stored in a local folder and syncs new alarm videos from a dashcam reached
 * over Wi-Fi. initData binds and starts the TCP command service, registers for EventBus events and
 * runs two paths that both report through the handler: initNetView asks the camera for its
 * alarm-video JSON, and getData rescans the local folder. The parsed camera list is placed in the
 * shared VLCApplication.OnlineRelateSelectedSet, and the sync button passes it to a download
 * dialog. After each successful download the camera copy is deleted over TCP, and closing the
 * dialog triggers a fresh query and rescan. Shared static state in Constant.CarRecordContant
 * decides whether downloads are running and whether the process may be killed on destroy.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.RxBus;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.base.KJFragment;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.service.zzService;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoActivity;
import com.lanbetro.tv.Carcam.ui.video.adapter.GridViewLoopVideoAdapterEx;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;
import com.lanbetro.tv.Carcam.ui.video.downloing_dialog;
import com.lanbetro.tv.Carcam.ui.video.process.util.MergaFilter;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.ini4j.InvalidFileFormatException;
import org.ini4j.Wini;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

/**
 * Acts as the click listener for the help and sync views and as the pull-to-refresh listener of
 * the XListView.
 */
public class TabWeiZhang extends KJFragment implements View.OnClickListener,XListView.IXListViewListener {
    static final String TAG = "TabWeiZhang";
    /**
     * Passed as the "currentIndex" extra when the connection guide is opened from the help views.
     */
    public static int nCurItem = 0;

    @BindView(id = R.id.back)
    RelativeLayout back;


    @BindView(id = R.id.titleTv)
    TextView titleTv;

    @BindView(id = R.id.nullView)
    LinearLayout nullView;

    @BindView(id = R.id.noConnectLy)
    RelativeLayout noConnectLy;

    @BindView(id = R.id.isonline)
    private  TextView isonline;

    @BindView(id = R.id.listview)
    XListView listView;
    /**
     * The adapter always shows list, which getData refills in place; handler case 3 may swap in a
     * new empty list and set it on the adapter again.
     */
    private  GridViewLoopVideoAdapterEx adapterEx;
    List<OnlineVideoBean> list;

    /**
     * Holds the camera's alarm videos from the latest JSON reply. It is cleared on every parse and
     * created in initData, so it must exist before the first reply arrives.
     */
    List<OnlineVideoBean> OnlineRelateListTemp ;
    /**
     * Created only by DownloadVideo; handler case 2 dismisses it, so message 2 depends on
     * DownloadVideo having run first.
     */
    downloing_dialog dDialog;
    private View v = null;
    private boolean bSelect = false;

    private boolean bconnect_set = false;
    private AlertDialog dialog;
    private String offline;
    private String online;
    /**
     * ServiceConnection bound in initData. The download callbacks reach the TCP command service
     * through it to delete files on the camera.
     */
    private TCPService mTCPService;
    @BindView(id = R.id.tiptv)
    TextView tiptv ;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept because initData looks up the help views from it.
        v =inflater.inflate(R.layout.tab_weizhang, container, false);
        return v; }

    @Override
    protected void initData() {
        super.initData();
        // Paging is turned off and only pull-to-refresh (onRefresh) is used.
        listView.setPullLoadEnable(false);
        back.setVisibility(View.GONE);

        OnlineRelateListTemp = new ArrayList<>();
        titleTv.setText("违章相册");

        mTCPService = new TCPService();
        // BIND_AUTO_CREATE creates TCPCommService if it is not already running.
        getActivity().getApplicationContext().bindService(new Intent(getActivity(), TCPCommService.class), mTCPService, Context.BIND_AUTO_CREATE);

        Resources res = getResources();
        online = "连接";
        offline = res.getString(R.string.offline);
        bSelect = false;
        // Registration must come before onLoadItem so BusEvents are received; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);

        isonline.setOnClickListener(this);
        v.findViewById(R.id.help_parent).setOnClickListener(this);
        v.findViewById(R.id.help_btn).setOnClickListener(this);

        adapterEx =new GridViewLoopVideoAdapterEx(getActivity());
        list = new ArrayList<>();
        listView.setXListViewListener(this);
        adapterEx.setList(list);
        listView.setAdapter(adapterEx);
        // onLoadItem queries the camera only when connected, while getData always rescans the
        // disk; both end in handler messages, so UI changes happen in handleMessage.
        onLoadItem();
        getData();
    }

    private void getData() {
        // The folder is created when missing so that listFiles has a directory to scan. It is the
        // same path DownloadVideo uses as the download target, so synced files appear here.
        File file = new File(Constant.z_constant.Mp4_New_Gesture_path);
        if (!file.exists()){
            file.mkdirs();
        }

        File []videos = file.listFiles(new MergaFilter());
        // The list is cleared in place so the adapter keeps the same reference.
        if (list != null && list.size() > 0){
            list.clear();
        }
        // listFiles returns null if the path is not a readable directory; the list then stays
        // empty and message 3 shows the empty view.
        if (videos != null) {
            for (File f : videos){
                OnlineVideoBean bean = new OnlineVideoBean();
                String fileName = f.getName();
                bean.setType(2);
                bean.setFilename(fileName);

                bean.setSetTargetFileDirectorPath(f.getAbsolutePath());

                bean.setCover_url("file://" + Constant.SDPath.PATH_VIDEO_THUMBNAILS + StringUtil.getFileNameFromMp4FilePath(f.getAbsolutePath()));

                list.add(bean);
            }
        }

        handler.sendEmptyMessage(3);
    }

    /**
     * A Handler built without a Looper uses the constructing thread's Looper. Message codes: 1
     * means the camera reply was counted, 2 means the download dialog closed, 3 means the local
     * list should be redrawn, and 4 means both sources should be reloaded.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // arg1 is the number of camera alarm videos kept after parsing. For example, 3
                    // shows the banner with a count of 3 and sets the button to the exact label
                    // that onClick compares against before it starts a sync.
                    if ( msg.arg1 > 0) {
                        noConnectLy.setVisibility(View.VISIBLE);
                        tiptv.setText("记录仪里发现"+ msg.arg1+"个新违章视频");
                        isonline.setText("同步");
                    } else {
                        noConnectLy.setVisibility(View.GONE);
                    }
                    break;

                // Sent from the dialog's OnDismiss. The camera query is asynchronous, so the set
                // cleared at the end of this case is refilled later when ProcessAlermJson handles
                // the new reply.
                case 2:
                    noConnectLy.setVisibility(View.VISIBLE);
                    dDialog.dismiss();

                    GetMachineRelateExceptionVideoList();
                    getData();
                    isonline.setText("同步");
                    isonline.setBackgroundResource(R.drawable.blue_btn);
                    VLCApplication.OnlineRelateSelectedSet.clear();

                    break;

                case 3:
                    adapterEx.setList(list);
                    adapterEx.notifyDataSetChanged();

                    if (list !=null && list.size()>0){
                        listView.setVisibility(View.VISIBLE);
                        nullView.setVisibility(View.GONE);
                    }else{
                        // When empty, a fresh list is attached to the adapter and the empty view
                        // is shown; listView visibility is left unchanged.
                        list =new ArrayList<>();
                        adapterEx.setList(list);
                        listView.setAdapter(adapterEx);
                        nullView.setVisibility(View.VISIBLE);
                    }

                    // Ends the pull-to-refresh indicator started by onRefresh; it also runs after
                    // loads that did not start from a pull.
                    listView.stopRefresh();
                    break;

                case 4:
                    GetMachineRelateExceptionVideoList();
                    getData();

                    break;
            }
        }
    };

    void setModelInfo() {
        bconnect_set = false;
    }

    private String getSSID() {
        WifiInfo wifiInfo = NetUtil.checkWifiSsd(getActivity());

        // Returns null when NetUtil finds no Wi-Fi info; initNetView then skips the camera query.
        return (wifiInfo == null) ? null : wifiInfo.getSSID();
    }

    private void setOnlineText(String content, int clrid, int drawableid) {
        getActivity().getResources();
        isonline.setText(content);
    }

    /**
     * The camera is queried only when the static connected flag is set and an SSID is available.
     * The command service is started only while Wi-Fi reports connected. Any exception is ignored,
     * so a failure here leaves the views as they were.
     */
    void initNetView() {
        try {
            if (Constant.CarRecordContant.bConnected) {
                String strSsidGetNew = this.getSSID();
                if (strSsidGetNew != null) {
                    setOnlineText(online, R.color.white, R.drawable.bg_statec);
                    GetMachineRelateExceptionVideoList();

                    if (NetUtil.checkWifiIsConnect(getActivity())) {
                        Log.e(TAG, "TCPCommService isTcpCommRunning: "+ TCPCommService.isTcpCommRunning());
                        Log.e(TAG, "start TCPCommService");
                        getActivity().getApplicationContext()
                                .startService(
                                        new Intent().setClass(getActivity()
                                                .getApplicationContext(),
                                                TCPCommService.class));
                        Log.e(TAG, "----TCPCommService.ProductModel: "+ TCPCommService.ProductModel);
                        // The current-device step runs only once the service has reported a model
                        // other than the literal "unknow".
                        if (!TCPCommService.ProductModel.equals("unknow")) {
                            forSetCurrentDevice();
                        }
                    } else {
                        setOnlineText(offline, R.color.lightOrange, R.drawable.bg_state);
                    }
                    setModelInfo();
                }

            } else {
                // When disconnected, the banner text changes, but banner visibility is left to the
                // handler messages.
                tiptv.setText("未连接行车记录仪");
                setOnlineText(offline, R.color.lightOrange, R.drawable.bg_state);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Requests alarmvideolist from the camera's ini.htm. On success the reply is parsed and
     * message 1 is posted. A failure only logs, and a JSONException only prints its stack trace,
     * so in both cases no message is sent and the banner keeps its previous state.
     */
    private void GetMachineRelateExceptionVideoList() {
        ApiUtils.GetMachineVideoList(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String t = responseInfo.result;
                Log.e(TAG, "关联记录仪视频json : " + t);

                try {
                    ProcessAlermJson(t);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String t) {

                Log.e(TAG, "关联记录仪视频json : " + t);
            }
        }, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=alarmvideolist");
    }

    private void ProcessAlermJson(String json) throws JSONException {

        JSONObject father = new JSONObject(json);
        String mp4folder = father.getString("mp4folder");
        String titlefolder = father.getString("titlefolder");

        JSONArray mp4data = father.getJSONArray("mp4data");

        Log.e(TAG, "开始解析关联视频");

        OnlineRelateListTemp.clear();

        for (int i = 0; i < mp4data.length(); i++) {
            JSONObject obj = (JSONObject) mp4data.get(i);
            String filename = obj.getString("filename");
            String title = obj.getString("title");
            String trigger = obj.getString("trigger");

            OnlineVideoBean bean = new OnlineVideoBean();
            bean.setFilename(filename);
            bean.setVideoType("alarmvideo");
            bean.setCover_url("http://" + VLCApplication.getInstrance().ip + "/" + titlefolder + "/"
                    + title);
            bean.setMp4_url("http://" + VLCApplication.getInstrance().ip + "/" + mp4folder + "/"
                    + filename);
            // Entries whose trigger is "A" (ignoring case) are parsed but not kept, so they are
            // neither counted nor synced.
            if (trigger.equalsIgnoreCase("A")) {

            } else {
                OnlineRelateListTemp.add(bean);
            }
        }
        // The shared selection set is replaced as a whole; DownloadVideo reads it when the user
        // taps sync.
        VLCApplication.OnlineRelateSelectedSet.clear();
        VLCApplication.OnlineRelateSelectedSet.addAll(OnlineRelateListTemp);
        Log.e(TAG, "关联视频解析结束");

        Message message = new Message();

        message.what = 1;
        message.arg1 = OnlineRelateListTemp.size();
        handler.sendMessage(message);
    }



    private void forSetCurrentDevice() {
    }

    /**
     * greenrobot EventBus delivers BusEvents to this method on the main thread, and the event's
     * text selects the branch.
     */
    public void onEventMainThread(BusEvent event) {

        Log.e(TAG, "----"+event.getText());
        if (event.getText().equalsIgnoreCase("wificonnected")) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }


            // Fetches the camera's system ini. On success, each key listed in machine_ini_fields
            // is read from its [funcset] section and stored in preferences; a missing file returns
            // silently, and parse or IO errors are only logged.
            ApiUtils.GoDownloadSystemIni(new LoadSystemIniListener() {
                @Override
                public void downloadSuccess() {
                    PreferencesUtil preferencesUtil = new PreferencesUtil(getActivity());
                    String filePath = Constant.SDPath.PATH_SYSTEM_INI;
                    File file = new File(filePath);

                    //解析
                    if (!file.exists())
                        return;

                    try {
                        Wini ini = new Wini(file);
                        String[] machine_infos = getResources().getStringArray(R.array.machine_ini_fields);

                        for (int i = 0; i < machine_infos.length; i++) {
                            // Wini.get returns null when the key is absent from the section, and
                            // that value is passed to setString.
                            String value = ini.get("funcset", machine_infos[i]);
                            Log.e(TAG, machine_infos[i] + " : " + value);
                            preferencesUtil.setString(machine_infos[i], value);
                        }

                    } catch (InvalidFileFormatException e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    }
                }

                @Override
                public void downloadFail() {

                }
            });

            // The connection view is refreshed at once, without waiting for the ini download to
            // finish.
            onLoadItem();
            if (bSelect) {
                bSelect = false;
                // If a download is running, the user is asked before the player opens; otherwise
                // the player starts directly.
                if (!this.Downning()){
                    MeHomeService.startDefault(getActivity(),IjkVideoActivity.class);
                }
                else{
                    this.NoticeLive();
                }
            }
        } else if (event.getText().equalsIgnoreCase("wifidisconnected")){
            // On disconnect, the identity-code flag and the shared video-info list are reset
            // before the view switches to its offline state.
            new PreferencesUtil(getActivity()).setBoolean("Identi_Code_Need", false);
            Constant.CarRecordContant.mVideoInfo.clear();
            this.onLoadItem();

        }
        else if(event.getText().equalsIgnoreCase("AllDownComplete")){
            MeHomeService.CancelNoti(getActivity());
        }
        else if(event.getText().equalsIgnoreCase("isRunning")){
            MeHomeService.setNotiType();
        }
        else if(event.getText().equalsIgnoreCase("isNotRunning")){
            MeHomeService.CancelNoti(getActivity());
        }else if(event.getText().equalsIgnoreCase("DeviceListChange")){
            onLoadItem();
        }else if(event.getText().equalsIgnoreCase("wifistatechange")){
            onLoadItem();
        }else if(event.getText().equalsIgnoreCase("Message_SharedPerence_Devices_Update")){
            onLoadItem();
        }else if(event.getText().equalsIgnoreCase("got_sys_info")
                || event.getText().equalsIgnoreCase("got_sys_info_2")){

            String strModel = event.getModel();
            Log.e(TAG, "----event.getModel():"+strModel);
            if(strModel!=null && !strModel.trim().equalsIgnoreCase("")){
            }
        }else if(event.getText().equalsIgnoreCase("traffic_commit_ok_to_meishijie")){
            // Reloads both the camera list and the local folder through handler message 4.
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Stops both background services and then kills this process, so no code after this call runs.
     */
    void KillMySelful(){
        VLCApplication.getAppContext().stopService(new Intent(VLCApplication.getAppContext(), zzService.class));
        VLCApplication.getAppContext().stopService(new Intent(VLCApplication.getAppContext(), MeHomeService.class));
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Runs only when no download is running. The shared static lists are cleared and set to null
     * before the process is killed; Downning recreates mVideoInfo if it is read again.
     */
    void Clean(){
        try {
            if (!this.Downning()) {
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
                this.KillMySelful();
            }
        } catch (Exception e) {
        }
    }

            @Override
    public void onPause() {
        // Clearing the flag stops a later "wificonnected" event from opening the player after the
        // user has left.
        bSelect = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        bconnect_set = false;

        // Cleanup, which may kill the process, happens only when the app is not in the foreground,
        // and Clean itself skips it while downloads run.
        if (!VLCApplication.isAppCurrentTop()){
            MeHomeService.CancelNoti(getActivity());
            this.Clean();
        }
    }

    /**
     * Returns true as soon as any entry in mVideoInfo is marked running. It also creates an empty
     * mVideoInfo when it is null, so callers can iterate it afterwards.
     */
    public boolean Downning()
    {
        boolean bHaveDown = false;
        if (Constant.CarRecordContant.mVideoInfo == null){
            Constant.CarRecordContant.mVideoInfo = new ArrayList<>();
            Constant.CarRecordContant.mVideoInfo.clear();
        }
        for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
            if (Constant.CarRecordContant.mVideoInfo.get(i).isRunning){
                bHaveDown = true;
                break;
            }
        }

        return bHaveDown;
    }




    private void onLoadItem(){
        initNetView();
    }

    /**
     * Cancel only closes the dialog. OK marks every video-info entry as not running, cancels the
     * notification and opens the player, but only when mVideoInfo is not null. OK does not dismiss
     * the dialog.
     */
    private void NoticeLive() {
        final ErrorDialog errorDialog = new ErrorDialog(getActivity(),getString(R.string.notice_down_live),1);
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
                if(Constant.CarRecordContant.mVideoInfo != null) {
                    for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++)
                        Constant.CarRecordContant.mVideoInfo.get(i).isRunning = false;
                    MeHomeService.CancelNoti(getActivity());
                    MeHomeService.startDefault(getActivity(),IjkVideoActivity.class);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_parent:
            case R.id.help_btn:


                        // Opens the guide from a background thread after a GC request and a
                        // 1-second sleep. FLAG_ACTIVITY_NEW_TASK is added, and any exception,
                        // including a missing activity, is ignored.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    System.gc();
                                    sleep(1000);
                                    Intent intent = new Intent(getActivity(),
                                            Connect_Guid_Activity.class);
                                    intent.putExtra("currentIndex", nCurItem);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                    getActivity().startActivity(intent);
                                } catch (Exception e) {
                                }
                            };
                        }.start();


                break;
            case R.id.isonline:
                if (Constant.CarRecordContant.bConnected) {
                    // A sync starts only when the label equals the sync text set by handler cases
                    // 1 and 2. DownloadVideo changes the label immediately, so repeated taps do
                    // not start a second download.
                    if(isonline.getText().toString().equals("同步")){
                        DownloadVideo();
                        Toast.makeText(getActivity(),"现在开始同步",Toast.LENGTH_LONG).show();
                    }
                } else {
                    // When not connected, a tap only posts a "workover" event.
                    EventBus.getDefault().post(new BusEvent("workover"));

                }
            break;
        }
    }


    /**
     * Points each selected bean at the folder getData scans, so downloaded files show in the list,
     * then copies the beans into a new HashSet for the dialog.
     */
    private  void DownloadVideo(){
        Log.d("zwh", "下载视频" + VLCApplication.OnlineRelateSelectedSet.size());
        isonline.setText("同步中");
        isonline.setBackgroundResource(R.drawable.tongbuzhong);
        HashSet<OnlineVideoBean> allList =new HashSet<>();
        if (VLCApplication.OnlineRelateSelectedSet !=null && VLCApplication.OnlineRelateSelectedSet.size() >0){
            for (OnlineVideoBean bean : VLCApplication.OnlineRelateSelectedSet){
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_Gesture_path);
            }
            allList.addAll(VLCApplication.OnlineRelateSelectedSet);
        }
        dDialog = new downloing_dialog(getActivity());
        Log.d("zwh", "下载视频-----" + allList.size());
        dDialog.setVideoList(allList);
        dDialog.setFragmentCallback(new downloing_dialog.FragmentCallback() {
            @Override
            public void OnDismiss() {
                // Closing the dialog triggers handler case 2, which re-queries and rescans, and
                // tells the TabMedia tab through RxBus that downloads are complete.
                handler.sendEmptyMessage(2);
                RxBus.get().post("TabMedia","VideoDownloadComplete");
            }

            @Override
            public void OnDownLoadSuccess(String filename,String videoType) {
                // After each successful download the camera copy is deleted over TCP, with mode 2
                // for "commonvideo" and 1 for "alarmvideo"; other types are kept. Beans from
                // ProcessAlermJson are always "alarmvideo".
                if (videoType.equals("commonvideo")){
                    Log.d("zwh", "删除正常视频");
                    mTCPService.getmTCPCommService().DeleteCarcamMediaFile(filename, 2);

                }else if (videoType.equals("alarmvideo")){
                    Log.d("zwh", "删除异常视频");
                    mTCPService.getmTCPCommService().DeleteCarcamMediaFile(filename, 1);
                }

            }



        });
        dDialog.show();
    }



    /**
     * Pull-to-refresh reloads both sources; handler case 3, posted by getData, stops the refresh
     * indicator.
     */
    @Override
    public void onRefresh() {
        GetMachineRelateExceptionVideoList();
        getData();
    }

    @Override
    public void onLoadMore() {

    }
}
