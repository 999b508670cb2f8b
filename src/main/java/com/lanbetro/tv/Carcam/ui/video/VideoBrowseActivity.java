/*
 * Lists the dash camera's recorded clips over HTTP in a pager of relate, exception and loop pages,
 * plus a rear-camera page when one is reported; it plays a tapped clip and downloads selected
 * clips. Parsers fill the *Temp lists and post codes to handler, which copies them into the lists
 * the grid adapters show. GetMachineVideoList chains the loop, alarm and rear requests in that
 * order and then publishes every clip through ParseVideoList. Selections live in static sets on
 * VLCApplication and are drained into one shared download dialog, whose success callback deletes
 * each common or alarm clip from the camera through the TCP service. EventBus links the screen to
 * the player: a clip sent back while away is kept in bean and downloaded in onResume, and a
 * have_back_video event adds the rear page.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.RxBus;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.tab.adapter.ViewPagerAdapter;
import com.lanbetro.tv.Carcam.ui.video.adapter.GridViewLoopVideoAdapter;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;
import com.lanbetro.tv.Carcam.ui.view.dialog.ProgressDialg;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

/**
 * Page indexes used throughout: 0 relate, 1 exception, 2 loop, and 3 rear camera once
 * MESSAGE_SHOW_SECONDCAMERA has run; tv_titles, the pager, the click switches and the download
 * folders all follow this order.
 */
public class VideoBrowseActivity extends Activity implements View.OnClickListener {
    private final String TAG = "VideoBrowseActivity";

    private ViewPager vp_video;
    private TextView tv_second_camera;
    private TextView tv_change_mode;
    private XRefreshView XrefreshLoop;
    private XRefreshView XrefreshRelate;
    private XRefreshView XrefreshException;
    /**
     * Maps a page index to its tab title so ReFreshTvTitle can color the current one; key 3 is
     * added only when the rear page is built.
     */
    private HashMap<Integer, TextView> tv_titles = new HashMap<Integer, TextView>();
    private MGridViewOnItemClickListener mGridViewOnItemClickListener;
    private MXrefreshViewListener mXrefreshViewListener;
    private RelativeLayout container_navi_secondCamera;
    private RelativeLayout noXrefreshLoop;
    private RelativeLayout noXrefreshRelate;
    private RelativeLayout noXrefreshException;
    private ImageView backArrow;
    /**
     * When true, grid taps toggle selection instead of playing, pull-to-refresh is blocked and the
     * back arrow becomes the download button (see back).
     */
    private boolean MultiSelectMode = false;

    private GridViewLoopVideoAdapter gridViewLoopAdapter;
    private GridViewLoopVideoAdapter gridViewRelateAdapter;
    private GridViewLoopVideoAdapter gridViewExceptionAdapter;
    /**
     * Created only by MESSAGE_SHOW_SECONDCAMERA, so it is null until the rear page exists;
     * MESSAGE_REFRESH_SECONDARY_VIDEO checks for that.
     */
    private GridViewLoopVideoAdapter gridViewSecondaryAdapter;
    private List<OnlineVideoBean> OnlineLoopList = new ArrayList<OnlineVideoBean>();// 循环记录仪视频
    /**
     * Each *Temp list is written by a Process*Json parser and read by handler, which copies it
     * into the matching shown list; the adapters hold the shown lists, never the Temp ones.
     */
    private List<OnlineVideoBean> OnlineLoopListTemp = new ArrayList<OnlineVideoBean>();// 循环记录仪视频
    /**
     * Takes loop-feed clips whose filename ends in P.MP4, which keeps them out of the loop grid.
     */
    private List<OnlineVideoBean> OnlineMonitorListTemp = new ArrayList<OnlineVideoBean>();// 停车监控视频
    private List<OnlineVideoBean> OnlineRelateList = new ArrayList<OnlineVideoBean>();// 关联记录仪视频
    private List<OnlineVideoBean> OnlineRelateListTemp = new ArrayList<OnlineVideoBean>();// 关联记录仪视频
    private List<OnlineVideoBean> OnlineExceptionList = new ArrayList<OnlineVideoBean>();// 异常记录仪视频
    private List<OnlineVideoBean> OnlineExceptionListTemp = new ArrayList<OnlineVideoBean>();// 异常记录仪视频
    private List<OnlineVideoBean> OnlineSecondaryList = new ArrayList<OnlineVideoBean>();// 后视镜头视频
    private List<OnlineVideoBean> OnlineSecondaryListTemp = new ArrayList<OnlineVideoBean>();// 后视镜头视频

    GridView gv_loop;
    GridView gv_relate;
    GridView gv_exception;

    /**
     * Pages in pager order; MESSAGE_SHOW_SECONDCAMERA appends the rear page and rebuilds the pager
     * adapter from this list.
     */
    private ArrayList<View> mViewsViewPager;

    private final int MESSAGE_REFRESH_LOOP_VIDEO = 1;
    private final int MESSAGE_REFRESH_RELATE_VIDEO = 2;
    private final int MESSAGE_REFRESH_EXCEPTION_VIDEO = 3;
    private final int MESSAGE_REFRESH_MONITORING_VIDEO = 4;
    private final int MESSAGE_REFRESH_RESET_MULTISELECT = 5;
    private final int MESSAGE_LOOP_STOPREFRESH = 6;
    private final int MESSAGE_RELATE_STOPREFRESH = 7;
    private final int MESSAGE_SHOW_SECONDCAMERA = 8;
    private final int MESSAGE_INTERNET_ERROR = 10;
    private final int MESSAGE_RETURN_DOWNLOAD_VIDEO = 11;
    private final int MESSAGE_REFRESH_SECONDARY_VIDEO = 12;

    private ImageView cursor;// 底部动画图片
    private int bmpW;// 动画图片宽度
    private TranslateAnimation animation;
    private LinearLayout.LayoutParams lp;
    private double startLeft;
    private double completeRight;
    private double completeRightEx;
    /**
     * One download dialog, made in initViews and reused: each download path sets its list and
     * callback before calling show.
     */
    fragmentdialog_downloading dialog;

    private ProgressDialg progressDialg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_browse);
        // Registered before anything is posted, so events handled by the onEventMainThread
        // methods, such as have_back_video, can arrive from the start.
        EventBus.getDefault().register(this);
        BindService();
        mGridViewOnItemClickListener = new MGridViewOnItemClickListener();
        mXrefreshViewListener = new MXrefreshViewListener();
        // The adapters must exist before initViews, which attaches them to the grids; setType
        // numbers them loop 0, relate 1, exception 2, unlike the page order.
        gridViewLoopAdapter = new GridViewLoopVideoAdapter(this);
        gridViewRelateAdapter = new GridViewLoopVideoAdapter(this);
        gridViewExceptionAdapter = new GridViewLoopVideoAdapter(this);
        gridViewLoopAdapter.setType(0);
        gridViewRelateAdapter.setType(1);
        gridViewExceptionAdapter.setType(2);
        // These sets are static on VLCApplication and outlive this activity, so selections left
        // from an earlier visit are dropped here.
        VLCApplication.OnlineLoopSelectedSet.clear();
        VLCApplication.OnlineRelateSelectedSet.clear();
        VLCApplication.OnlineExceptionSelectedSet.clear();
        // initViews must run before GetMachineVideoList, which shows the progress dialog that
        // initViews creates.
        initViews();
        GetMachineVideoList();
        EventBus.getDefault().post(new BusEvent("BackVideoSend"));
    }

    /**
     * Service connection kept so onDestroy can unbind it; the download callbacks reach the
     * camera's delete command through getmTCPCommService.
     */
    protected TCPService tcpService;

    @Override
    protected void onResume() {
        super.onResume();
        // Posts VideoDownloadStart here and VideoDownloadStop in onStop, bracketing the time this
        // screen is in front.
        EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));
        // The player's download ("wo_qu_ni_ma") left its clip in bean: it is downloaded now the
        // album is in front again, where the dialog can be shown.
        if (bean != null) {
            Message msg = handler.obtainMessage(MESSAGE_RETURN_DOWNLOAD_VIDEO);
            msg.getData().putSerializable("bean", bean);
            handler.sendMessage(msg);
            // Cleared once queued, so a later resume does not download the same clip again.
            bean = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops queued messages so none reach the views after destroy; unbindService pairs with
        // the bindService call in BindService.
        handler.removeCallbacksAndMessages(null);
        unbindService(tcpService);
    }

    /**
     * 刷新Tab标题
     */
    private void ReFreshTvTitle() {
        // The current page's title turns white and the rest light gray; with four entries and page
        // 3 current, only tv_second_camera is white.
        Set<Integer> keys = tv_titles.keySet();
        for (int key : keys) {
            if (key == vp_video.getCurrentItem()) {
                tv_titles.get(key).setTextColor(getResources().getColor(R.color.white));
            } else {
                tv_titles.get(key).setTextColor(getResources().getColor(R.color.light_gray));
            }
        }
    }

    public void back(View v) {
        // In multi-select, onClick has turned the back arrow into the download icon, so a press
        // downloads the selection; otherwise it closes the screen.
        if (MultiSelectMode) {
            DownloadVideo(vp_video.getCurrentItem());
        } else {
            finish();
        }
    }

    /**
     * 下载视频
     */
    private void DownloadVideoOnActiviyResult(final int currentItem, OnlineVideoBean bean) {
        // currentItem is a page index (0 relate, 1 exception, 2 loop, 3 rear, whose clips go to the
        // loop folder), not the adapter type, which numbers them loop 0, relate 1, exception 2. The
        // matching set is cleared first, so only this one bean is downloaded.
        switch (currentItem) {
            case 0:
                VLCApplication.OnlineRelateSelectedSet.clear();
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_Gesture_path);
                VLCApplication.OnlineRelateSelectedSet.add(bean);
                dialog.setVideoList(VLCApplication.OnlineRelateSelectedSet);
                break;
            case 1:
                VLCApplication.OnlineExceptionSelectedSet.clear();
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_Exception_path);
                VLCApplication.OnlineExceptionSelectedSet.add(bean);
                dialog.setVideoList(VLCApplication.OnlineExceptionSelectedSet);
                break;
            case 2:
            case 3:
                VLCApplication.OnlineLoopSelectedSet.clear();
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_Loop_path);
                VLCApplication.OnlineLoopSelectedSet.add(bean);
                dialog.setVideoList(VLCApplication.OnlineLoopSelectedSet);
                break;
            default:
                break;
        }
        // Closing the dialog posts MESSAGE_REFRESH_RESET_MULTISELECT; each finished file is
        // deleted from the camera by its videoType.
        dialog.setFragmentCallback(new fragmentdialog_downloading.FragmentCallback() {

            @Override
            public void OnDismiss() {
                handler.sendEmptyMessage(MESSAGE_REFRESH_RESET_MULTISELECT);
                RxBus.get().post("TabMedia", "VideoDownloadComplete");
            }

            @Override
            public void OnDownLoadSuccess(String filename, String videoType) {
                Log.d("zwh", "視頻下載成功的" + currentItem);
                // Rear clips carry backvideo, which matches neither branch, so they are downloaded
                // but not deleted from the camera.
                if (videoType.equals("commonvideo")) {
                    tcpService.getmTCPCommService().DeleteCarcamMediaFile(filename, TCPCommandConstant.CarcamFileType.Common_Video);
                } else if (videoType.equals("alarmvideo")) {
                    tcpService.getmTCPCommService().DeleteCarcamMediaFile(filename, TCPCommandConstant.CarcamFileType.Alarm_Video);
                }
            }
        });

        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * 下载视频
     */
    private void DownloadVideo(final int currentItem) {
        Log.d("zwh", "下载视频");
        // A HashSet, so a bean found in two sets is listed once.
        HashSet<OnlineVideoBean> allList = new HashSet<OnlineVideoBean>();
        // Each set gets its folder before merging: loop clips go to Mp4_New_Loop_path, relate
        // clips to the gesture path, exception clips to the exception path. An empty set adds
        // nothing, and with all three empty the dialog gets an empty list.
        if (VLCApplication.OnlineLoopSelectedSet != null && VLCApplication.OnlineLoopSelectedSet.size() > 0) {
            for (OnlineVideoBean bean : VLCApplication.OnlineLoopSelectedSet) {
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_Loop_path);
            }
            allList.addAll(VLCApplication.OnlineLoopSelectedSet);
        }
        if (VLCApplication.OnlineRelateSelectedSet != null && VLCApplication.OnlineRelateSelectedSet.size() > 0) {
            for (OnlineVideoBean bean : VLCApplication.OnlineRelateSelectedSet) {
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_Gesture_path);
            }
            allList.addAll(VLCApplication.OnlineRelateSelectedSet);
        }
        if (VLCApplication.OnlineExceptionSelectedSet != null && VLCApplication.OnlineExceptionSelectedSet.size() > 0) {
            for (OnlineVideoBean bean : VLCApplication.OnlineExceptionSelectedSet) {
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_Exception_path);
            }
            allList.addAll(VLCApplication.OnlineExceptionSelectedSet);
        }
        dialog.setVideoList(allList);
        // Dismissal leaves multi-select and reloads every list through
        // MESSAGE_REFRESH_RESET_MULTISELECT; success deletes the file on the camera, as common or
        // alarm video by videoType.
        dialog.setFragmentCallback(new fragmentdialog_downloading.FragmentCallback() {

            @Override
            public void OnDismiss() {
                handler.sendEmptyMessage(MESSAGE_REFRESH_RESET_MULTISELECT);
                RxBus.get().post("TabMedia", "VideoDownloadComplete");
            }

            @Override
            public void OnDownLoadSuccess(String filename, String videoType) {
                Log.d("zwh", "視頻下載成功的" + currentItem);
                if (videoType.equals("commonvideo")) {
                    Log.d("zwh", "删除正常视频");
                    tcpService.getmTCPCommService().DeleteCarcamMediaFile(filename, TCPCommandConstant.CarcamFileType.Common_Video);
                } else if (videoType.equals("alarmvideo")) {
                    Log.d("zwh", "删除异常视频");
                    tcpService.getmTCPCommService().DeleteCarcamMediaFile(filename, TCPCommandConstant.CarcamFileType.Alarm_Video);
                }
            }
        });
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * 重置多选模式
     */
    private void ResetMultiSelect() {
        // Guarded, so a dismissal outside multi-select, as after a single download from the
        // player, leaves the mode and selections untouched.
        if (MultiSelectMode) {
            MultiSelectMode = false;
            // Same reset as leaving multi-select through share_container: every adapter is redrawn,
            // all three selection sets are cleared and pull-to-refresh is allowed again.
            gridViewLoopAdapter.setMultiSelectMode(MultiSelectMode);
            gridViewRelateAdapter.setMultiSelectMode(MultiSelectMode);
            gridViewExceptionAdapter.setMultiSelectMode(MultiSelectMode);
            gridViewLoopAdapter.notifyDataSetChanged();
            gridViewRelateAdapter.notifyDataSetChanged();
            gridViewExceptionAdapter.notifyDataSetChanged();
            tv_change_mode.setText(MultiSelectMode ? getString(R.string.cancel) : getString(R.string.choose));
            if (!MultiSelectMode) {
                VLCApplication.OnlineLoopSelectedSet.clear();
                VLCApplication.OnlineRelateSelectedSet.clear();
                VLCApplication.OnlineExceptionSelectedSet.clear();
            }
            backArrow.setImageResource(MultiSelectMode ? (R.drawable.online_download) : (R.drawable.black_left_arrow));
            XrefreshLoop.setZForbidenRefresh(MultiSelectMode);
            XrefreshException.setZForbidenRefresh(MultiSelectMode);
            XrefreshRelate.setZForbidenRefresh(MultiSelectMode);
        }
    }

    /**
     * 绑定tcp服务
     */
    private void BindService() {
        // BIND_AUTO_CREATE creates the service if it is not running; the same connection object is
        // unbound in onDestroy.
        tcpService = new TCPService();
        bindService(new Intent(this, TCPCommService.class), tcpService, BIND_AUTO_CREATE);
    }

    private void initViews() {
        // Both dialogs are made first, because GetMachineVideoList, called right after initViews,
        // shows progressDialg.
        dialog = new fragmentdialog_downloading();
        progressDialg = new ProgressDialg(this, "加载中...");
        container_navi_secondCamera = findViewById(R.id.container_navi_secondCamera);
        tv_second_camera = findViewById(R.id.tv_second_camera);
        backArrow = findViewById(R.id.backArrow);
        TextView tv_indicator = findViewById(R.id.tv_indicator);
        tv_indicator.setText(getString(R.string.onlineVedio));
        cursor = findViewById(R.id.cursor);
        // Cursor margins for two positions: with WIDTH 1080 px and 120 dp = 360 px, the span is
        // 720 and the cursor 120, so startLeft = 720*0.25 - 60 = 120 and completeRight = 540 - 60
        // = 480; cursor_width / 2 is integer division.
        int windows_width_dp = VLCApplication.getInstrance().WIDTH - DensityUtil.dip2px(this, 120);
        int cursor_width = DensityUtil.dip2px(this, 40);
        startLeft = windows_width_dp * 0.25 - cursor_width / 2;
        completeRight = windows_width_dp * 0.75 - cursor_width / 2;
        lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 40), DensityUtil.dip2px(this, 3));
        lp.setMargins((int) startLeft, 0, 0, 0);
        cursor.setLayoutParams(lp);
        // InitImageView sets offset and bmpW, which MPageChangeListener reads when it is
        // constructed below, so it must run first.
        InitImageView();
        tv_change_mode = findViewById(R.id.tv_change_mode);
        tv_change_mode.setTextColor(Color.BLACK);
        RelativeLayout share_container = findViewById(R.id.share_container);
        share_container.setOnClickListener(this);
        RelativeLayout container_navi_loop = findViewById(R.id.container_navi_loop);
        RelativeLayout container_navi_relate = findViewById(R.id.container_navi_relate);
        RelativeLayout container_navi_exception = findViewById(R.id.container_navi_exception);
        container_navi_loop.setOnClickListener(this);
        container_navi_relate.setOnClickListener(this);
        container_navi_exception.setOnClickListener(this);
        container_navi_secondCamera.setOnClickListener(this);
        TextView tv_loop = findViewById(R.id.tv_loop);
        TextView tv_relate = findViewById(R.id.tv_relate);
        TextView tv_exception = findViewById(R.id.tv_exception);
        tv_titles.clear();
        // Titles are keyed by page index, matching the order in which the pages are added to
        // mViewsViewPager below.
        tv_titles.put(0, tv_relate);
        tv_titles.put(1, tv_exception);
        tv_titles.put(2, tv_loop);
        ImageView show_popupwindow = findViewById(R.id.show_popupwindow);
        show_popupwindow.setVisibility(View.GONE);
        View viewLoop = View.inflate(this, R.layout.item_online_loop, null);
        View viewRelate = View.inflate(this, R.layout.item_online_relate, null);
        View viewException = View.inflate(this, R.layout.item_online_exception, null);
        XrefreshLoop = viewLoop.findViewById(R.id.XrefreshLoop);
        XrefreshRelate = viewRelate.findViewById(R.id.XrefreshRelate);
        XrefreshException = viewException.findViewById(R.id.XrefreshException);
        noXrefreshLoop = viewLoop.findViewById(R.id.gv_loop_no_tip);
        noXrefreshRelate = viewRelate.findViewById(R.id.gv_relate_no_tip);
        noXrefreshException = viewException.findViewById(R.id.gv_exception_no_tip);
        // One listener serves all three refresh views; it decides what to reload from the pager's
        // current item.
        XrefreshLoop.setXRefreshViewListener(mXrefreshViewListener);
        XrefreshRelate.setXRefreshViewListener(mXrefreshViewListener);
        XrefreshException.setXRefreshViewListener(mXrefreshViewListener);
        mViewsViewPager = new ArrayList<View>();
        gv_loop = viewLoop.findViewById(R.id.gv_loop);
        gv_loop.setAdapter(gridViewLoopAdapter);
        // All grids share one click listener, which picks the list from the current page and uses
        // position as an index into that page's shown list.
        gv_loop.setOnItemClickListener(mGridViewOnItemClickListener);
        gv_relate = viewRelate.findViewById(R.id.gv_relate);
        gv_exception = viewException.findViewById(R.id.gv_exception);

        gv_relate.setAdapter(gridViewRelateAdapter);
        gv_exception.setAdapter(gridViewExceptionAdapter);
        gv_relate.setOnItemClickListener(mGridViewOnItemClickListener);
        gv_exception.setOnItemClickListener(mGridViewOnItemClickListener);
        // 将要分页显示的View装入数组中
        mViewsViewPager.add(viewRelate);
        mViewsViewPager.add(viewException);
        mViewsViewPager.add(viewLoop);
        vp_video = findViewById(R.id.vp_video);
        // The page order here (relate, exception, loop) fixes the indexes used by every switch on
        // getCurrentItem.
        vp_video.setAdapter(new ViewPagerAdapter(mViewsViewPager));
        vp_video.addOnPageChangeListener(new MPageChangeListener());
        vp_video.setCurrentItem(0);
        // Called directly, so the first tab's title is colored before any page change.
        ReFreshTvTitle();
    }

    /**
     * 初始化ImageView
     */
    private void InitImageView() {
        cursor = findViewById(R.id.cursor);
        // 40 dp, the same width as the cursor layout params in initViews.
        bmpW = DensityUtil.dip2px(this, 40);// 取得图片的宽度
        DisplayMetrics dm = new DisplayMetrics();
        int screenW;
        getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
        screenW = dm.widthPixels;
        // 计算偏移量 (这个偏移量是指示条初始在边界时与初始的midline在中间位置的距离)
        offset = (screenW / 3 - bmpW) / 2;
        // 设置指示条的初始位置
        Matrix matrix = new Matrix();
        // offset centers the cursor in the first third: screenW 1080 and bmpW 120 give (360 - 120)
        // / 2 = 120 px; the matrix applies this apart from the left margin set in initViews.
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);
    }

    /**
     * Tags the bean with its page index; MESSAGE_RETURN_DOWNLOAD_VIDEO later reads getTag as the
     * page that picks the set and folder.
     */
    void PlayOnlineVideo(int currentitem, OnlineVideoBean bean, String strVideoUrl) {
        Intent intent = new Intent(this, IjkVideoLocalActivity.class);
        intent.putExtra("videourl", strVideoUrl);
        bean.setTag(currentitem);
        intent.putExtra("bean", bean);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Clip handed in by EventBus while the screen may be hidden; onResume queues its download and
     * clears this field.
     */
    OnlineVideoBean bean = null;

    /**
     * 接收eventBus消息
     *
     * @param bean
     */
    public void onEventMainThread(OnlineVideoBean bean) {
        Log.e("zwh", "收到event2222222 : " + bean.getMp4_url());
        // A second event before onResume replaces the first bean, so only the last one is
        // downloaded.
        this.bean = bean;
    }

    /**
     * 接收eventBus消息
     *
     * @param event
     */
    public void onEventMainThread(BusEvent event) {
        // Texts are compared without case; only have_back_video acts, by posting
        // MESSAGE_SHOW_SECONDCAMERA so the rear page is built in handler.
        if (event.getText().equalsIgnoreCase("wo_qu_ni_ma")) {
            Log.e("zwh", "接受到eventBus消息::wo_qu_ni_ma");
        } else if (event.getText().equalsIgnoreCase("have_back_video")) {// 机上有后视镜
            Log.d("zwh", "有后拉");
            handler.sendEmptyMessage(MESSAGE_SHOW_SECONDCAMERA);
        } else if (event.getText().equalsIgnoreCase("not_back_video")) {// 机上无后照镜
            Log.d("zwh", "无后拉");
        }
    }

    /**
     * ViewPager切换监听方法
     */
    class MPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Fixed when the listener is built: offset 120 and bmpW 120 give one = 360 and two = 720,
         * the start of the second and third thirds; the rear page sits at one * 3 = 1080.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            ReFreshTvTitle();
            // Each case animates from the x of the page being left to the new page's x, and
            // currIndex is then updated so the next change starts from here. Going from page 2 to
            // page 0 runs from 720 to 0; page 1 ends at one, page 0 at 0.
            switch (arg0) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(one * 3, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(one * 3, one, 0, 0);
                    }
                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, two, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(one * 3, two, 0, 0);
                    }
                    break;
                case 3:
                    // From page k the start is offset for k = 0, else k * one: from page 2 that is
                    // 720, ending at 1080.
                    animation = new TranslateAnimation(currIndex == 0 ? offset : currIndex * one, one * 3, 0, 0);
                    break;
                default:
                    break;
            }
            // 记录当前页卡编号
            currIndex = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    class MGridViewOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping toggles the bean in the page's static set, relying on OnlineVideoBean's
            // equality for contains and remove; notifyDataSetChanged redraws the grid.
            if (MultiSelectMode) {
                switch (vp_video.getCurrentItem()) {
                    case 0:
                        OnlineVideoBean bean = OnlineRelateList.get(position);
                        if (VLCApplication.OnlineRelateSelectedSet.contains(bean)) {
                            VLCApplication.OnlineRelateSelectedSet.remove(bean);
                        } else {
                            VLCApplication.OnlineRelateSelectedSet.add(bean);
                        }
                        gridViewRelateAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        OnlineVideoBean bean2 = OnlineExceptionList.get(position);
                        if (VLCApplication.OnlineExceptionSelectedSet.contains(bean2)) {
                            VLCApplication.OnlineExceptionSelectedSet.remove(bean2);
                        } else {
                            VLCApplication.OnlineExceptionSelectedSet.add(bean2);
                        }
                        gridViewExceptionAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        OnlineVideoBean bean3 = OnlineLoopList.get(position);
                        if (VLCApplication.OnlineLoopSelectedSet.contains(bean3)) {
                            VLCApplication.OnlineLoopSelectedSet.remove(bean3);
                        } else {
                            VLCApplication.OnlineLoopSelectedSet.add(bean3);
                        }
                        gridViewLoopAdapter.notifyDataSetChanged();
                        break;
                }
            } else {
                OnlineVideoBean bean = null;
                switch (vp_video.getCurrentItem()) {
                    case 0:
                        bean = OnlineRelateList.get(position);
                        break;
                    case 1:
                        bean = OnlineExceptionList.get(position);
                        break;
                    case 2:
                        bean = OnlineLoopList.get(position);
                        break;
                    case 3:
                        bean = OnlineSecondaryList.get(position);
                        break;
                }
                // bean stays null only when the current page matched no case.
                if (bean == null) {
                    ToastUtil.getShortToastByString(VideoBrowseActivity.this, "ERROR");
                } else {
                    // The URL is stored in a static field as well as being passed in the intent.
                    Constant.CarRecordContant.strUrlPlay = bean.getMp4_url();
                    PlayOnlineVideo(vp_video.getCurrentItem(), bean, bean.getMp4_url());
                }
            }
        }
    }

    class MXrefreshViewListener implements XRefreshView.XRefreshViewListener {

        @Override
        public void onRefresh() {
            Log.e("VideoBrowseActivity", "onRefresh");
            // One alarm request fills both pages 0 and 1, so a pull on either reloads both; page 2
            // reloads the loop list.
            switch (vp_video.getCurrentItem()) {
                case 0:
                    GetMachineRelateExceptionVideoList();
                    break;
                case 1:
                    GetMachineRelateExceptionVideoList();
                    break;
                case 2:
                    GetMachineLoopMonitorVideoList();
                    break;
            }
        }

        @Override
        public void onRelease(float direction) {
        }

        @Override
        public void onHeaderMove(double headerMovePercent, int offsetY) {
        }

        @Override
        public void onLoadMore(boolean isSlience) {
        }

    }

    /**
     * Built on the main thread, so its messages run there; every copy into a shown list and every
     * view change goes through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REFRESH_LOOP_VIDEO:
                    // Clears and refills the same list object the adapter holds, so the grid sees
                    // the new data; an empty list shows the no-video tip.
                    OnlineLoopList.clear();
                    OnlineLoopList.addAll(OnlineLoopListTemp);
                    gridViewLoopAdapter.setList(OnlineLoopList);
                    gridViewLoopAdapter.notifyDataSetChanged();
                    if (OnlineLoopList == null || OnlineLoopList.size() <= 0) {
                        noXrefreshLoop.setVisibility(View.VISIBLE);
                    } else {
                        noXrefreshLoop.setVisibility(View.GONE);
                    }
                    break;
                case MESSAGE_REFRESH_RELATE_VIDEO:
                    OnlineRelateList.clear();
                    OnlineRelateList.addAll(OnlineRelateListTemp);
                    gridViewRelateAdapter.setList(OnlineRelateList);
                    gridViewRelateAdapter.notifyDataSetChanged();
                    if (OnlineRelateList == null || OnlineRelateList.size() <= 0) {
                        noXrefreshRelate.setVisibility(View.VISIBLE);
                    } else {
                        noXrefreshRelate.setVisibility(View.GONE);
                    }
                    break;
                case MESSAGE_REFRESH_EXCEPTION_VIDEO:
                    OnlineExceptionList.clear();
                    OnlineExceptionList.addAll(OnlineExceptionListTemp);
                    gridViewExceptionAdapter.setList(OnlineExceptionList);
                    gridViewExceptionAdapter.notifyDataSetChanged();
                    // The progress dialog shown by GetMachineVideoList is dismissed here, once the
                    // alarm list is parsed, so it stays up while only the loop list is in.
                    if (progressDialg != null && progressDialg.isShowing()) {
                        progressDialg.dismiss();
                    }
                    if (OnlineExceptionList == null || OnlineExceptionList.size() <= 0) {
                        noXrefreshException.setVisibility(View.VISIBLE);
                    } else {
                        noXrefreshException.setVisibility(View.GONE);
                    }
                    break;
                case MESSAGE_REFRESH_MONITORING_VIDEO:
                case MESSAGE_RETURN_DOWNLOAD_VIDEO:
                    // For MESSAGE_RETURN_DOWNLOAD_VIDEO the bean comes from onResume with its page
                    // index as tag; an empty MESSAGE_REFRESH_MONITORING_VIDEO yields null and
                    // downloads nothing.
                    OnlineVideoBean bean = (OnlineVideoBean) msg.getData().getSerializable("bean");
                    if (bean != null) {
                        int currentitem = bean.getTag();
                        DownloadVideoOnActiviyResult(currentitem, bean);
                    }
                    break;
                case MESSAGE_REFRESH_RESET_MULTISELECT:
                    // Closes the shared download dialog if it is still up, leaves multi-select,
                    // then reloads all lists from the camera.
                    if (dialog != null && dialog.isVisible()) {
                        dialog.dismiss();
                    }
                    ResetMultiSelect();
                    GetMachineVideoList();
                    break;
                case MESSAGE_REFRESH_SECONDARY_VIDEO:
                    // The rear list may come after the tab was shown.
                    OnlineSecondaryList.clear();
                    OnlineSecondaryList.addAll(OnlineSecondaryListTemp);
                    // The list is copied even before the rear page exists; its adapter is null
                    // until then.
                    if (gridViewSecondaryAdapter != null) {
                        gridViewSecondaryAdapter.notifyDataSetChanged();
                    }
                    break;
                case MESSAGE_LOOP_STOPREFRESH:
                    // Ends the pull-to-refresh animation; the loop request sends this on both
                    // success and failure.
                    XrefreshLoop.stopRefresh();
                    break;
                case MESSAGE_RELATE_STOPREFRESH:
                    // One alarm request feeds both pages, so both refresh views are stopped.
                    XrefreshRelate.stopRefresh();
                    XrefreshException.stopRefresh();
                    break;
                case MESSAGE_SHOW_SECONDCAMERA:
                    container_navi_secondCamera.setVisibility(View.VISIBLE);
                    // Builds page 3: its title, pager view and grid, with the shared click
                    // listener and a new adapter over OnlineSecondaryList.
                    tv_titles.put(3, tv_second_camera);
                    View view = View.inflate(VideoBrowseActivity.this, R.layout.item_online_secondaraycamera, null);
                    mViewsViewPager.add(view);
                    GridView gv = view.findViewById(R.id.gv_secondary_camera);
                    gv.setOnItemClickListener(mGridViewOnItemClickListener);
                    if (OnlineSecondaryList == null)
                        OnlineSecondaryList = new ArrayList<OnlineVideoBean>();
                    OnlineSecondaryList.clear();
                    OnlineSecondaryList.addAll(OnlineSecondaryListTemp);
                    gridViewSecondaryAdapter = new GridViewLoopVideoAdapter(VideoBrowseActivity.this);
                    gridViewSecondaryAdapter.setList(OnlineSecondaryList);
                    gv.setAdapter(gridViewSecondaryAdapter);
                    // A new ViewPagerAdapter is set so the pager picks up the appended view.
                    vp_video.setAdapter(new ViewPagerAdapter(mViewsViewPager));
                    break;
                case MESSAGE_INTERNET_ERROR:
                    // Skips dialog work once the activity is finishing or destroyed; isDestroyed
                    // exists only from API 17, hence the version check and the NoSuchMethodError
                    // catch.
                    if (this != null && !isFinishing()) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                                return;
                            }
                        } catch (NoSuchMethodError e) {
                        }
                        if (progressDialg != null) {
                            progressDialg.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_container:
                // Toggles multi-select: leaving it clears every selection set, and entering it
                // turns the back arrow into the download button and blocks pull-to-refresh.
                MultiSelectMode = !MultiSelectMode;
                tv_change_mode.setText(MultiSelectMode ? getString(R.string.cancel) : getString(R.string.choose));
                gridViewLoopAdapter.setMultiSelectMode(MultiSelectMode);
                gridViewRelateAdapter.setMultiSelectMode(MultiSelectMode);
                gridViewExceptionAdapter.setMultiSelectMode(MultiSelectMode);
                gridViewLoopAdapter.notifyDataSetChanged();
                gridViewRelateAdapter.notifyDataSetChanged();
                gridViewExceptionAdapter.notifyDataSetChanged();
                if (!MultiSelectMode) {
                    VLCApplication.OnlineLoopSelectedSet.clear();
                    VLCApplication.OnlineRelateSelectedSet.clear();
                    VLCApplication.OnlineExceptionSelectedSet.clear();
                }
                backArrow.setImageResource(MultiSelectMode ? (R.drawable.online_download) : (R.drawable.black_left_arrow));
                XrefreshLoop.setZForbidenRefresh(MultiSelectMode);
                XrefreshException.setZForbidenRefresh(MultiSelectMode);
                XrefreshRelate.setZForbidenRefresh(MultiSelectMode);
                break;
            case R.id.container_navi_relate:
                // Tabs map to pages 0 relate, 1 exception, 2 loop and 3 rear.
                vp_video.setCurrentItem(0);
                break;
            case R.id.container_navi_exception:
                vp_video.setCurrentItem(1);
                break;
            case R.id.container_navi_loop:
                vp_video.setCurrentItem(2);
                break;
            case R.id.container_navi_secondCamera:
                vp_video.setCurrentItem(3);
                break;
        }
    }

    private int offset;// 由于是从0，0开始的，偏移量是左边距
    private int currIndex = 0;// 当前页卡编号

    private void setImageViewPositionMargin(int marginLeft) {
        // Moves the cursor by changing the left margin of the shared lp.
        lp.setMargins(marginLeft, 0, 0, 0);
        cursor.setLayoutParams(lp);
    }

    /**
     * 获取 循环/监控 videoList
     */
    private void GetMachineLoopMonitorVideoList() {
        // Used by pull-to-refresh on the loop page; a parse error is logged and the refresh still
        // stops.
        ApiUtils.GetMachineVideoList(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String t = responseInfo.result;
                Log.e(TAG, "循环记录仪视频json : " + t);
                try {
                    ProcessLoopVideoJson(t);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
                handler.sendEmptyMessage(MESSAGE_LOOP_STOPREFRESH);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "循环记录仪视频json : " + msg);
                handler.sendEmptyMessage(MESSAGE_LOOP_STOPREFRESH);
            }

        }, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=commonvideolist");
    }

    /**
     * 获取关联/异常videoList
     */
    private void GetMachineRelateExceptionVideoList() {
        // Used by pull-to-refresh on pages 0 and 1; a parse error is printed and both refresh
        // views still stop.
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
                handler.sendEmptyMessage(MESSAGE_RELATE_STOPREFRESH);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "关联记录仪视频json : " + msg);
                handler.sendEmptyMessage(MESSAGE_RELATE_STOPREFRESH);
            }

        }, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=alarmvideolist");
    }

    /**
     * 获取后视镜videoList
     */
    private void GetMachineSecondaryCameraVideoList() {
        // Fetches and parses the rear list; errors are only logged, since the rear page has no
        // refresh view to stop.
        ApiUtils.GetMachineVideoList(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String t = responseInfo.result;
                Log.e(TAG, "后视镜头json : " + t);
                try {
                    ProcessBackCameraJson(t);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "后视镜头 : " + e.toString());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "后视镜头json : " + msg);
            }

        }, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=backcommonvideolist");
    }

    /**
     * 获取循环，监控，关联，异常videoList
     */
    private void GetMachineVideoList() {
        // Chains three requests, each started only after the previous one parsed: the loop list,
        // then the alarm list, then the rear list, then ParseVideoList. A failure before the rear
        // request stops the chain and posts MESSAGE_INTERNET_ERROR, which dismisses the progress
        // dialog.
        progressDialg.show();
        ApiUtils.GetMachineVideoList(new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String t = responseInfo.result;
                Log.e(TAG, "循环记录仪视频json : " + t);
                try {
                    ProcessLoopVideoJson(t);
                    ApiUtils.GetMachineVideoList(new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String t = responseInfo.result;
                            Log.e(TAG, "关联记录仪视频json : " + t);
                            try {
                                ProcessAlermJson(t);
                                ApiUtils.GetMachineVideoList(new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        String t = responseInfo.result;
                                        Log.e(TAG, "后视镜头json : " + t);
                                        try {
                                            ProcessBackCameraJson(t);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.e(TAG, "后视镜头 : " + e.toString());
                                            handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
                                        }
                                        // Runs after the rear parse whether or not it threw, so
                                        // the other pages' clips are still published.
                                        ParseVideoList();
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        Log.e(TAG, "后视镜头json : " + msg);
                                        handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
                                    }

                                }, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=backcommonvideolist");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Log.e(TAG, "关联记录仪视频json : " + msg);
                            handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
                        }

                    }, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=alarmvideolist");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                    handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "循环记录仪视频json : " + msg);
                handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
            }

        }, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=commonvideolist");
    }

    /**
     * The camera's clips of every page, each with its local path in its page's folder, for the
     * player and for zzService's trip sync ("ParseVideoList").
     */
    private void ParseVideoList() {
        List<VideoInfo> videos = new ArrayList<VideoInfo>();
        // pages and folders line up by index in pager order; the rear page uses the loop folder,
        // as downloads do.
        List<List<OnlineVideoBean>> pages = Arrays.asList(OnlineRelateListTemp, OnlineExceptionListTemp, OnlineLoopListTemp, OnlineSecondaryListTemp);
        String[] folders = {Constant.z_constant.Mp4_New_Gesture_path, Constant.z_constant.Mp4_New_Exception_path,
                Constant.z_constant.Mp4_New_Loop_path, Constant.z_constant.Mp4_New_Loop_path};
        for (int i = 0; i < folders.length; i++) {
            for (OnlineVideoBean bean : pages.get(i)) {
                // Reads the Temp lists, which hold the freshly parsed data before handler has
                // copied them; a relate clip A.MP4, for example, gets Mp4_New_Gesture_path +
                // "/A.MP4".
                videos.add(new VideoInfo(bean.getMp4_url(), bean.getFilename(), folders[i] + "/" + bean.getFilename(), 0));
            }
        }
        Constant.CarRecordContant.mVideoInfo = videos;
        EventBus.getDefault().post(new BusEvent("ParseVideoList"));
    }

    /**
     * JSON解析后视镜头Video
     *
     * @param t
     * @throws Exception
     */
    private void ProcessBackCameraJson(String t) throws Exception {
        JSONObject father = new JSONObject(t);
        String mp4folder = father.getString("mp4folder");
        String titlefolder = father.getString("titlefolder");
        JSONArray mp4data = father.getJSONArray("mp4data");
        // The Temp list is replaced only when mp4data has items, so an empty array keeps the
        // previous rear clips; a missing key throws to the caller.
        if (mp4data != null && mp4data.length() > 0) {
            OnlineSecondaryListTemp.clear();
            for (int i = 0; i < mp4data.length(); i++) {
                JSONObject item = mp4data.getJSONObject(i);
                OnlineVideoBean bean = new OnlineVideoBean();
                String filename = item.getString("filename");
                String title = item.getString("title");
                bean.setFilename(filename);
                bean.setVideoType("backvideo");
                bean.setCover_url("http://" + VLCApplication.getInstrance().ip + "/" + titlefolder + "/" + title);
                bean.setMp4_url("http://" + VLCApplication.getInstrance().ip + "/" + mp4folder + "/" + filename);
                OnlineSecondaryListTemp.add(bean);
            }
        }
        handler.sendEmptyMessage(MESSAGE_REFRESH_SECONDARY_VIDEO);
    }

    /**
     * JSON解析关联/异常Video
     *
     * @param raw
     * @throws JSONException
     */
    private void ProcessAlermJson(String raw) throws JSONException {
        JSONObject father = new JSONObject(raw);
        String mp4folder = father.getString("mp4folder");
        String titlefolder = father.getString("titlefolder");
        JSONArray mp4data = father.getJSONArray("mp4data");
        Log.e(TAG, "开始解析关联视频");
        // Both lists are cleared, then filled from one array: trigger "A" in any case goes to
        // exception, and any other value goes to relate.
        OnlineExceptionListTemp.clear();
        OnlineRelateListTemp.clear();
        for (int i = 0; i < mp4data.length(); i++) {
            JSONObject obj = (JSONObject) mp4data.get(i);
            String filename = obj.getString("filename");
            String title = obj.getString("title");
            String trigger = obj.getString("trigger");
            OnlineVideoBean bean = new OnlineVideoBean();
            bean.setFilename(filename);
            bean.setVideoType("alarmvideo");
            bean.setCover_url("http://" + VLCApplication.getInstrance().ip + "/" + titlefolder + "/" + title);
            bean.setMp4_url("http://" + VLCApplication.getInstrance().ip + "/" + mp4folder + "/" + filename);
            if (trigger.equalsIgnoreCase("A")) {
                OnlineExceptionListTemp.add(bean);
            } else {
                OnlineRelateListTemp.add(bean);
            }
        }
        Log.e(TAG, "关联视频解析结束");
        // Relate is posted before exception, so the exception refresh, which dismisses the
        // progress dialog, comes second.
        handler.sendEmptyMessage(MESSAGE_REFRESH_RELATE_VIDEO);
        handler.sendEmptyMessage(MESSAGE_REFRESH_EXCEPTION_VIDEO);
    }

    /**
     * JSON解析 获取循环videoList
     *
     * @param raw JSON文本
     * @throws JSONException
     */
    private void ProcessLoopVideoJson(String raw) throws JSONException {
        // Cleared before parsing, so if the JSON throws midway the lists hold only the items read
        // so far and no refresh is posted.
        OnlineLoopListTemp.clear();
        OnlineMonitorListTemp.clear();
        JSONObject father = new JSONObject(raw);
        String titlefolder = father.getString("titlefolder");
        String mp4folder = father.getString("mp4folder");
        JSONArray videoList = father.getJSONArray("mp4data");
        Log.e(TAG, "循环视频个数 : " + videoList.length());
        for (int i = 0; i < videoList.length(); i++) {
            JSONObject obj = (JSONObject) videoList.get(i);
            String filename = obj.getString("filename");
            String title = obj.getString("title");
            OnlineVideoBean bean = new OnlineVideoBean();
            bean.setFilename(filename);
            bean.setVideoType("commonvideo");
            bean.setCover_url("http://" + VLCApplication.getInstrance().ip + "/" + titlefolder + "/" + title);
            bean.setMp4_url("http://" + VLCApplication.getInstrance().ip + "/" + mp4folder + "/" + filename);
            // Case-sensitive suffix test: ABC123P.MP4 goes to the monitor list and ABC123.MP4 to
            // the loop list.
            if (filename.endsWith("P.MP4")) {
                OnlineMonitorListTemp.add(bean);
            } else {
                OnlineLoopListTemp.add(bean);
            }
        }
        Log.e(TAG, "循环视频json 解析完毕");
        handler.sendEmptyMessage(MESSAGE_REFRESH_LOOP_VIDEO);
        // Sent with no bean, so in handler it reaches the download case and does nothing there.
        handler.sendEmptyMessage(MESSAGE_REFRESH_MONITORING_VIDEO);
    }
}
