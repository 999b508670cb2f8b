/*
 * Shows two pages in one fragment: a share square with a banner carousel and category lists that
 * are fetched over the network and cached in preferences, and a list of recorded trips kept in a
 * local notes database with running totals of time, distance and average speed. Pulling to refresh
 * the trip list while connected to the device downloads each GPS file it lists, cuts each file
 * into trips at "#" lines, saves the long trips and reloads the list on a worker thread. Work done
 * off the main thread reports back by posting message codes to one Handler. The public type field
 * picks the layout: 0 builds both pages, any other value only the trip page.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.base.KJFragment;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareAdapter;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareData;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquarePagerAdapter;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareType;
import com.lanbetro.tv.Carcam.ui.share.pojo.ShareTop;
import com.lanbetro.tv.Carcam.ui.share.pojo.ShareTypeResult;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareListResult;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareShareResult;
import com.lanbetro.tv.Carcam.ui.tab.adapter.LvGspAdapter;
import com.lanbetro.tv.Carcam.ui.tab.adapter.ViewPagerAdapter;
import com.lanbetro.tv.Carcam.ui.trace.activity_detailed_trace;
import com.lanbetro.tv.Carcam.ui.view.HzViewPager;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XListView;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.videolan.libvlc.VLCApplication;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class activity_new_youji extends KJFragment implements View.OnClickListener {

    /**
     * Static, so every instance shares it; it holds the index last selected on the banner
     * carousel, and nothing in this class reads it.
     */
    public static int nCurItem = 0;
    @BindView(id = R.id.back)
    RelativeLayout backRl;
    @BindView(id = R.id.squareTv)
    private TextView squareTv;
    @BindView(id = R.id.activityTv)
    private TextView activityTv;
    @BindView(id = R.id.cursor)
    private View cursor;
    @BindView(id = R.id.titile_fenge_line)
    private View fengeLine;
    @BindView(id = R.id.parent_cursor)
    private LinearLayout parent_cursor;
    /**
     * Left margin in pixels that puts the tab cursor under the second tab, while startLeft is the
     * margin under the first tab; both are set in initViewpager only when type is 0.
     */
    private double completeRight;
    private double startLeft;
    @BindView(id = R.id.vp)
    private HzViewPager viewPager;
    private PreferencesUtil preferencesUtil;
    /**
     * Layout params reused for every cursor move; setImageViewPositionMargin changes only the left
     * margin and reassigns them. They stay null unless type is 0.
     */
    private LinearLayout.LayoutParams lp;
    /**
     * 广场listview
     */
    private XListView listview;

    /**
     * Root view inflated from tab_travel_notes and returned to the base class.
     */
    private View v = null;
    @BindView(id = R.id.no_networkly)
    private LinearLayout noNetWorkLy;
    private final String TAG = "activity_new_notes_no_database";
    @BindView(id = R.id.lv_notes)
    private ListView lv_notes;
    @BindView(id = R.id.pb_notes)
    private ProgressBar pb_notes;
    @BindView(id = R.id.album_actionbar)
    private RelativeLayout album_actionbar;
    @BindView(id = R.id.titleLy)
    private LinearLayout titleLy;
    @BindView(id = R.id.titleTv)
    TextView titleTv;
    @BindView(id = R.id.ll_no_notes_tip)
    private LinearLayout ll_no_notes_tip;
    /**
     * Notes database helper, created in initData after the pager is built; it must exist before
     * the queued database-load message runs.
     */
    private NotesDataHelper notesDB;
    private LvGspAdapter gpsAdapter;
    private DecimalFormat df;
    /**
     * Time in milliseconds of the last carousel advance; the tick built in sendRunnable skips
     * itself when less than 3000 ms have passed since then.
     */
    private long lastTime;
    /**
     * Preferences key for the last pull-to-refresh time, saved in COMPLETE_REFRESH and restored in
     * initData.
     */
    private final String lastRefreshTime = "lastRefreshTime";

    /**
     * Turns one trip, whose raw lines are joined by '!', into a database row; a segment of 60
     * points or fewer is dropped without a row. Each point splits on commas: field 0 is the
     * timestamp (text before its first '2' is cut off), fields 1 and 3 are latitude and longitude,
     * and fields 2 and 4 are read by getLatiSymbol and getLontiSymbol.
     */
    private void newProcessYIduanLuCheng(StringBuilder temp) {
        String[] temps = temp.toString().split("!");
        if (temps.length > 60) {
            String firstLine = temps[0];
            // Only the first line is trimmed here; the last line keeps any prefix, which the time
            // helpers below strip again by cutting at the first '2'.
            firstLine = firstLine.substring(firstLine.indexOf("2"));
            Log.e(TAG, "处理 ：" + firstLine);
            String lastLine = temps[temps.length - 1];

            // Turns the timestamp's first eight digits into a yyyy-MM-dd string.
            String date = getDayFromRaw(firstLine);
            Log.e(TAG, "处理 date：" + date);
            String startTimeRaw = parseTimeFromReadLine(firstLine);
            String endTimeRaw = parseTimeFromReadLine(lastLine);

            String duration = null;
            String spend = null;
            String startLantiRaw = null;
            String startLonRaw = null;
            String completeLantiRaw = null;
            String completeLonRaw = null;
            // Whole seconds between the first and the last point; it is 0 when either timestamp
            // fails to parse.
            long TimeConsume = getSecondsFromRaw(startTimeRaw, endTimeRaw);

            try {
                spend = getSpendFromRaw(startTimeRaw, endTimeRaw);
                // Drops the leading "0h" of a trip shorter than an hour, so "0h40min" is stored as
                // "40min".
                if (spend.startsWith("0"))
                    spend = spend.substring(2);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            try {
                duration = getDurationFromRaw(startTimeRaw, endTimeRaw);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // A failure on any of these four reads leaves that value and the later ones null, and
            // the row is still saved with them.
            try {
                startLantiRaw = parseLatiGPSFromReadLine(firstLine);
                startLonRaw = parseLontiGPSFromReadLine(firstLine);
                completeLantiRaw = parseLatiGPSFromReadLine(lastLine);
                completeLonRaw = parseLontiGPSFromReadLine(lastLine);
            } catch (Exception e) {
                Log.e(TAG, "新世界保存横坐标 + " + e.toString() + firstLine + "***" + lastLine);
                e.printStackTrace();
            }

            // The full '!'-joined segment is saved as the trip's path.
            String path = temp.toString();
            String StartLatiSymbol = getLatiSymbol(firstLine);
            String StartLontiSymbol = getLontiSymbol(firstLine);
            String CompleteLatiSymbol = getLatiSymbol(lastLine);
            String CompleteLontiSymbol = getLontiSymbol(lastLine);

            // The first argument, the text before the first comma of the trimmed first line, is
            // the trimmed start timestamp; the second count goes in last as text.
            notesDB.saveDateDurationSpendPathStartRawCompleteRaw(firstLine.substring(0, firstLine.indexOf(",")), date, duration, spend, path, startLantiRaw, startLonRaw, completeLantiRaw, completeLonRaw, StartLatiSymbol, StartLontiSymbol, CompleteLatiSymbol, CompleteLontiSymbol, String.valueOf(TimeConsume));
        }
    }

    /**
     * Returns field 2 of a comma-separated point, and getLontiSymbol returns field 4; a line with
     * fewer fields throws ArrayIndexOutOfBoundsException.
     */
    private String getLatiSymbol(String line) {
        return line.split(",")[2];
    }

    private String getLontiSymbol(String line) {
        return line.split(",")[4];
    }

    /**
     * Field 1 is the latitude text and parseLontiGPSFromReadLine returns field 3; both are passed
     * on without conversion.
     */
    private String parseLatiGPSFromReadLine(String raw) throws Exception {
        return raw.split(",")[1];
    }

    private String parseLontiGPSFromReadLine(String raw) {
        return raw.split(",")[3];
    }

    /**
     * Returns the text before the first comma, or "Error" when the line has no comma and substring
     * throws.
     */
    private String parseTimeFromReadLine(String raw) {
        String result = "Error";
        try {
            result = raw.substring(0, raw.indexOf(","));
        } catch (Exception e) {
            Log.e(TAG, raw);
            Log.e(TAG, e.toString());
        }
        return result;
    }

    /**
     * 点击时间轴的时候要显示的时长
     */
    private String getDurationFromRaw(String startRaw, String completeRaw) {
        // Builds the "HH:mm-HH:mm" label from characters 8 to 11 of each stamp once it is trimmed
        // to yyyyMMddHHmmss, so a trip from 0930 to 1145 gives "09:30-11:45". The date part is
        // ignored, so a trip that crosses midnight shows an end earlier than its start.
        String s = startRaw.substring(startRaw.indexOf("2"));
        String com = completeRaw.substring(completeRaw.indexOf("2"));
        String startTimeRaw = s.substring(8, 12);
        String comTimeRaw = com.substring(8, 12);
        String startTime = startTimeRaw.substring(0, 2) + ":" + startTimeRaw.substring(2);
        String comTime = comTimeRaw.substring(0, 2) + ":" + comTimeRaw.substring(2);
        String timeLine = startTime + "-" + comTime;
        return timeLine;
    }

    /**
     * Parses both stamps as yyyyMMddHHmmss after cutting everything before the first '2', and
     * returns the difference in whole seconds, truncated; a ParseException leaves the result at 0.
     */
    private long getSecondsFromRaw(String durationStartRaw, String durationCompleteRaw) {
        long result = 0;
        String s = durationStartRaw.substring(durationStartRaw.indexOf("2"));
        String com = durationCompleteRaw.substring(durationCompleteRaw.indexOf("2"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date st = sdf.parse(s);
            Date com1 = sdf.parse(com);
            long l = com1.getTime() - st.getTime(); //时间差（毫秒）
            long second = l / 1000; //秒数
            result = second;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取时间轴要显示的总共消费了多久
     */
    private String getSpendFromRaw(String durationStartRaw, String durationCompleteRaw) {
        // Formats the elapsed time as hours and minutes with whole days taken out of the hours, so
        // 26 h 5 min becomes "2h5min"; it returns "Error" if either stamp fails to parse.
        String result = "Error";
        String s = durationStartRaw.substring(durationStartRaw.indexOf("2"));
        String com = durationCompleteRaw.substring(durationCompleteRaw.indexOf("2"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date st = sdf.parse(s);
            Date com1 = sdf.parse(com);
            long l = com1.getTime() - st.getTime(); //时间差（毫秒）
            // With l = 8,100,000 ms: day = 0, hour = 2, min = 135 - 0 - 120 = 15, so the result is
            // "2h15min".
            long day = l / (24 * 60 * 60 * 1000); //天
            long hour = (l / (60 * 60 * 1000) - day * 24); //小时
            long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60); //分
            result = hour + "h" + min + "min";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 从timeRaw获取路程所在的日期
     */
    private String getDayFromRaw(String raw) {
        // Cuts the line at its first '2', takes the eight-digit yyyyMMdd part and inserts dashes
        // to give yyyy-MM-dd.
        String s = raw.substring(raw.indexOf("2"));
        String day = s.substring(0, 8);
        String date = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6);
        return date;
    }

    /**
     * Back closes the host activity, and the two tab labels move the outer pager to page 0 or page
     * 1; the back listener is set only when type is not 0.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.squareTv:
                SwitchToPlayground(null);
                break;
            case R.id.activityTv:
                SwitchToHuodong(null);
                break;
        }
    }


    /**
     * Replaces list with the List<SquareData> carried under "tempList" and hands it to
     * squareAdapter; when the bundle holds no list the old data stays, but blankCheck and the
     * redraw still run.
     */
    private void getBundleRefreshList(Message msg) {
        List<SquareData> tempList = (List<SquareData>) msg.getData().getSerializable("tempList");
        if (tempList != null) {
            list = tempList;
            squareAdapter.setDbGpsList(list);
        }
        blankCheck();
        squareAdapter.notifyDataSetChanged();
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        v = inflater.inflate(R.layout.tab_travel_notes, container, false);
        return v;
    }

    /**
     * Wires the whole fragment. initViewpager must run first because it creates xRefreshView,
     * squatevPager and tipsBox and rebinds lv_notes, all used below, and preferencesUtil must be
     * set before loadSquare reads its caches.
     */
    @Override
    protected void initData() {
        super.initData();
        preferencesUtil = new PreferencesUtil(getActivity());
        squareTv.setOnClickListener(this);
        activityTv.setOnClickListener(this);
        initViewpager();
        // Type 0 shows the tab bar and cursor and starts loading the square; any other type hides
        // them, shows the plain title bar and enables the back button.
        if (type == 0) {//表示广场
            album_actionbar.setVisibility(View.VISIBLE);
            parent_cursor.setVisibility(View.VISIBLE);
            titleLy.setVisibility(View.GONE);
            initSquarePager();
            loadSquare();
        } else {
            fengeLine.setVisibility(View.GONE);
            backRl.setOnClickListener(this);
            titleTv.setText(getString(R.string.sel_traval));
            album_actionbar.setVisibility(View.GONE);
            parent_cursor.setVisibility(View.GONE);
            titleLy.setVisibility(View.VISIBLE);
        }
        notesDB = new NotesDataHelper(getActivity());

        // dbGpsList is still null here; the MESSAGE_SET_DPLIST case later passes the loaded list
        // in through setDbGpsList.
        gpsAdapter = new LvGspAdapter(getActivity(), dbGpsList);

        // Pairs with the unregister in onDestroyView; BusEvent posts then arrive in
        // onEventMainThread.
        EventBus.getDefault().register(this);
        df = new DecimalFormat("0.0");

        xRefreshView.setXRefreshViewListener(new xRefreshViewListener());
        // Records where a gesture starts and calls setIsTouch(false) on down and setIsTouch(true)
        // on up; returning false lets XRefreshView handle every event as usual.
        xRefreshView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d("zwh", "ACTION_DOWN");
                    //说明开始滑动，将是否点击设置未false
                    xRefreshView.setIsTouch(false);
                    startX = event.getX();
                    startY = event.getY();

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    event.getX();
                    event.getY();

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    xRefreshView.setIsTouch(true);
                }
                return false;
            }
        });
        //上次下拉刷新的时间，  0表示没有记录过
        long temp = preferencesUtil.getLong(lastRefreshTime, 0);
        // A stored 0 means no refresh time was ever saved, so the view keeps its own default.
        if(temp != 0){
            xRefreshView.restoreLastRefreshTime(temp);
        }
        // Header for the trip list showing total time, total distance and average speed; the
        // Handler's MESSAGE_UPDATE_* cases fill these TextViews.
        View view = View.inflate(getActivity(), R.layout.headview_youji, null);
        tv_real_time = view.findViewById(R.id.tv_real_time);
        tv_real_distance = view.findViewById(R.id.tv_real_distance);
        tv_real_speed = view.findViewById(R.id.tv_real_speed);
        tv_avg_speed = view.findViewById(R.id.tv_avg_speed);
        tv_total_distance = view.findViewById(R.id.tv_total_distance);
        tv_total_time = view.findViewById(R.id.tv_total_time);
        // The totals header is added only for type 0; an IllegalStateException from addHeaderView
        // is swallowed, and the list then has no header.
        if (type == 0) {
            try {
                lv_notes.addHeaderView(view);
            } catch (IllegalStateException e) {

            }
        }

        gpsAdapter.setFragmentManager(getActivity().getFragmentManager());
        gpsAdapter.setType(type);
        lv_notes.setAdapter(gpsAdapter);

        //删除游记
        gpsAdapter.setDeleteYoujiCallBack(new LvGspAdapter.DeleteYoujiCallBack() {

            // Removes a trip from the visible list and marks its row through SetBannedByDateRaw
            // with "1" instead of deleting it, then takes its distance and time off the stored
            // totals. posotion is used directly as an index into dbGpsList.
            @Override
            public void deleteCallBack(int posotion) {

                Log.e("zwh", "游记删除 :  position" + posotion + " size : " + dbGpsList.size());
                NewNotesNodatabase bean = dbGpsList.remove(posotion);
                gpsAdapter.setDbGpsList(dbGpsList);
                gpsAdapter.notifyDataSetChanged();
                //删除游记的时候不把数据库的数据移除
                notesDB.SetBannedByDateRaw(bean.getDateRaw(), "1");
                blankCheck();
                //更新总时间
                String timeConsumeSeconds = bean.getTimeConsumeSeconds();
                String distance = bean.getDistance();

                // Totals live in preferences: TotalDistance in km and TotalTimeConsume in hours,
                // both 0 by default.
                float olddistance = preferencesUtil.getFloat("TotalDistance", 0);
                float oldtimeconsume = preferencesUtil.getFloat("TotalTimeConsume", 0);


                // Expects the trip's distance in km and its time in seconds, both as numeric text.
                float newdistance = olddistance - Float.parseFloat(distance);
                // Converts hours to seconds, subtracts the trip and converts back: 2.0 h less an
                // 1800 s trip gives (7200 - 1800) / 3600 = 1.5 h.
                float newtimeconsume = (oldtimeconsume * 3600 - Integer.parseInt(timeConsumeSeconds)) / 3600;

                // These writes happen before the clamp below, so the clamp changes only the
                // displayed values.
                preferencesUtil.setFloat("TotalDistance", newdistance);
                preferencesUtil.setFloat("TotalTimeConsume", newtimeconsume);


                //更新界面显示
                if (newdistance <= 0) {
                    newdistance = 0;
                }
                if (newtimeconsume <= 0) {
                    newtimeconsume = 0;
                }


                // Average speed in km/h, left at 0 when no time remains so there is no division by
                // zero; 30 km over 1.5 h gives 20.0.
                float avgd = 0.0F;
                if (newtimeconsume > 0) {
                    avgd = newdistance / newtimeconsume;
                }

                //更新总距离
                Message msg1 = Message.obtain();
                // The totals go through the same MESSAGE_UPDATE_* cases as the database load,
                // formatted by df to one decimal place.
                msg1.what = MESSAGE_UPDATE_TOTAL_DISTANCE;
                msg1.obj = String.valueOf(df.format(newdistance));
                handler.sendMessage(msg1);
                //更新总时长
                Message msg2 = Message.obtain();
                msg2.what = MESSAGE_UPDATE_TOTAL_TIME;
                msg2.obj = String.valueOf(df.format(newtimeconsume));
                handler.sendMessage(msg2);

                //更新平均速度
                Message msg3 = Message.obtain();
                msg3.what = MESSAGE_UPDATE_AVG_SPEED;
                msg3.obj = df.format(avgd);
                handler.sendMessage(msg3);

            }
        });

        // The adapter is told when scrolling starts and is redrawn when it stops; lv_notes's own
        // listener below toggles setScrollState the same way.
        xRefreshView.setOnAbsListViewScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e(TAG, "onScrollStateChanged : " + scrollState);
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        gpsAdapter.setScrollState(false);
                        gpsAdapter.notifyDataSetChanged();
                        Log.e(TAG, "滚动停止");
                        break;
                    // 正在滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        gpsAdapter.setScrollState(true);
                        Log.e(TAG, "正在滚动");
                        break;
                    // 快速滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        gpsAdapter.setScrollState(true);
                        Log.e(TAG, "正在滚动");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            }
        });

        lv_notes.setOnItemClickListener(new lv_item_click_Listener());
        // Second scroll listener, set on lv_notes itself; unlike the one above, reaching idle does
        // not call notifyDataSetChanged.
        lv_notes.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e(TAG, "onScrollStateChanged : " + scrollState);
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        gpsAdapter.setScrollState(false);
                        int nCurrentViewID = view.getChildCount();

                        Log.e(TAG, "滚动停止");
                        break;
                    // 正在滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        gpsAdapter.setScrollState(true);
                        Log.e(TAG, "正在滚动");
                        break;
                    // 快速滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        gpsAdapter.setScrollState(true);
                        Log.e(TAG, "正在滚动");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            }
        });

        // Queued in this order, so the progress bar shows, the empty-state check and the refresh
        // stop run, and only then is the database read on a new worker thread.
        handler.sendEmptyMessage(MESSAGE_SHOW_PB);
        handler.sendEmptyMessage(COMPLETE_REFRESH);
        handler.sendEmptyMessage(MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN);

    }

    private ArrayList<NewNotesNodatabase> gpsList = null;
    /**
     * Trips read from the notes database; useDataBaseGetGPSList replaces the list on a worker
     * thread, and the adapter and the delete callback share it. It is null until the first load
     * ends.
     */
    private List<NewNotesNodatabase> dbGpsList;
    private ImageView[] tips;
    /**
     * Set while useDataBaseGetGPSList runs, so a second load that starts meanwhile returns at
     * once.
     */
    private boolean gettingDateFromSQLite = false;

    @Override
    public void onDestroy() {
        // Drops every pending message and runnable, including carousel ticks and delayed square
        // refreshes, so none runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // initData registered this view's page with the bus; a rebuilt view registers again.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Adds the outer pager's pages in order: the square page first, for type 0 only, then the trip
     * page, which makes the trip page index 1 for type 0 and index 0 otherwise.
     */
    private void initViewpager() {
        if (type == 0) {
            // The square page's XListView starts hidden with load-more off; blankCheck shows it
            // once there is data or no network.
            View viewVideolist = View.inflate(getActivity(), R.layout.activity_new_youji, null);
            mViews.add(viewVideolist);
            if (viewVideolist != null) {
                listview = viewVideolist.findViewById(R.id.listview);
                listview.setVisibility(View.GONE);
                listview.setPullLoadEnable(false);
            }
        }

        View view = View.inflate(getActivity(),
                R.layout.activity_play_note_item_view_note, null);
        mViews.add(view);

        // Carousel header, added to the square list in loadSquare; it holds the banner pager and
        // the dot container.
        headview = View.inflate(getActivity(), R.layout.square_head_view, null);

        xRefreshView = view.findViewById(R.id.SwipLayout);
        squatevPager = headview.findViewById(R.id.viewpager_device);
        tipsBox = headview.findViewById(R.id.tipsBox);

        ll_no_notes_tip.setVisibility(View.VISIBLE);
        // Rebinds lv_notes from the injected view to the list inside the trip page, the one the
        // adapter and listeners below attach to.
        lv_notes = view.findViewById(R.id.lv_notes);

        if (type == 0) {
            // Cursor geometry in pixels: the usable width is VLCApplication's WIDTH minus 160 dp,
            // and the cursor is 80 dp wide. With WIDTH 1080 and 3 px per dp, the width is 600 and
            // the cursor 240, so startLeft = 150 - 120 = 30 and completeRight = 450 - 120 = 330.
            int windows_width_dp = VLCApplication.getInstrance().WIDTH -
                    DensityUtil.dip2px(getActivity(), 160.0F);
            int cursor_width = DensityUtil.dip2px(getActivity(), 80.0F);
            startLeft = windows_width_dp * 0.25 - cursor_width / 2;
            completeRight = windows_width_dp * 0.75 - cursor_width / 2;

            lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 80.0F),
                    DensityUtil.dip2px(getActivity(), 3.0F));
            lp.setMargins((int) startLeft, 0, 0, 0);
            cursor.setLayoutParams(lp);
        }
        viewPager.setAdapter(new ViewPagerAdapter(mViews));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Log.d("activity_new_notes_no_database",
                        "onPageSelected : " + position);

                // Sets the empty-state views for the page just shown, using the square data for
                // page 0 and dbGpsList for page 1.
                switch (position) {
                    case 0:
                        Log.e(TAG, "滑动到广场界面");
                        if (list != null && list.size() > 0) {//说明有数据显示游记列表
                            ll_no_notes_tip.setVisibility(View.GONE);
                            noNetWorkLy.setVisibility(View.GONE);

                        } else if (!NetUtil.hasNetEx(getActivity())) {
                            ll_no_notes_tip.setVisibility(View.GONE);
                            noNetWorkLy.setVisibility(View.VISIBLE);
                        } else {
                            ll_no_notes_tip.setVisibility(View.VISIBLE);
                            noNetWorkLy.setVisibility(View.GONE);
                        }

                        break;
                    case 1:
                        Log.e(TAG, "滑动到游记界面");
                        if (dbGpsList == null || dbGpsList.size() == 0) {
                            ll_no_notes_tip.setVisibility(View.VISIBLE);
                            noNetWorkLy.setVisibility(View.GONE);
                        } else {
                            ll_no_notes_tip.setVisibility(View.GONE);
                            noNetWorkLy.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }


            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Moves the cursor with the swipe by interpolating between startLeft and
                // completeRight; with the numbers above, page 0 at offset 0.5 gives 30 + 300 * 0.5
                // = 180.
                switch (position) {
                    case 0:
                        if (type == 0) {
                            setImageViewPositionMargin((int) (startLeft + (completeRight - startLeft) * positionOffset));
                        }
                        break;
                    case 1:
                        if (type == 0) {
                            // From page 1 the cursor moves back toward startLeft as the offset
                            // grows.
                            setImageViewPositionMargin((int) (completeRight - (completeRight - startLeft) * positionOffset));
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Banner pager listener: moves the yellow dot from the old page to the new one and records
        // the page.
        squatevPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any exception here, for example while tips is still null before initPoint has
                // run, is swallowed and skips the updates that follow it.
                try {
                    if (type == 0) {
                        tips[currentPage].setImageResource(R.drawable.point_white);
                        // 不同的位置设置图片指示器不同的状态
                        tips[position].setImageResource(R.drawable.point_yel);
                    }


                    currentPage = position;
                    nCurItem=position;
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Runs on the worker thread started by the MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN case.
     * It reloads every trip, posts the list to the Handler, then adds the time and distance of
     * trips not yet counted to the stored totals and posts the new total time, distance and
     * average speed.
     */
    private void useDataBaseGetGPSList() {
        if (!gettingDateFromSQLite) {
            gettingDateFromSQLite = true;
            Log.e(TAG, "######################useDataBaseGetGPSList########################");
            handler.sendEmptyMessage(MESSAGE_SHOW_PB);
            // getData runs off the main thread, and the Handler reads the new dbGpsList when
            // MESSAGE_SET_DPLIST arrives.
            dbGpsList = notesDB.getData();
            Log.e(TAG, "从数据库获取数据 ::" + dbGpsList.size());
            gettingDateFromSQLite = false;
            handler.sendEmptyMessage(MESSAGE_HIDE_PB);
            handler.sendEmptyMessage(COMPLETE_REFRESH);
            handler.sendEmptyMessage(MESSAGE_SET_DPLIST);


            //计算时间
            float oldTotalTimeConsume = preferencesUtil.getFloat("TotalTimeConsume", 0);
            float oldTotalDistance = preferencesUtil.getFloat("TotalDistance", 0);
            long timeTemp = 0;

            // Only trips whose isTimeContained is false are added, with saveTimeConsume called for
            // each one; the stored total is then increased, not recomputed.
            for (int i = 0; i < dbGpsList.size(); i++) {
                NewNotesNodatabase bean = dbGpsList.get(i);
                Log.e(TAG, "getDateRaw ::" + bean.getDateRaw());
                if (bean.isTimeContained()) {
                    Log.e(TAG, bean.getDateRaw() + " 时间计算 跳过");
                    continue;

                }
                timeTemp += Long.parseLong(bean.getTimeConsumeSeconds());
                notesDB.saveTimeConsume(bean.getDateRaw(), bean.getTimeConsumeSeconds());

            }
            // Seconds to hours as a float: 5400 s gives 1.5.
            float hour = timeTemp / 3600.0F;
            DecimalFormat df = new DecimalFormat("0.0");

            oldTotalTimeConsume += hour;
            preferencesUtil.setFloat("TotalTimeConsume", oldTotalTimeConsume);

            Message msg = Message.obtain();
            msg.what = MESSAGE_UPDATE_TOTAL_TIME;
            msg.obj = String.valueOf(df.format(oldTotalTimeConsume));
            handler.sendMessage(msg);


            //计算路程
            float totalDistance = 0;

            for (int i = 0; i < dbGpsList.size(); i++) {
                NewNotesNodatabase bean = dbGpsList.get(i);

                if (bean.isDistanceContained()) {
                    Log.e(TAG, bean.getDateRaw() + " 路程计算 跳过");
                    continue;
                }
                // A trip with a saved distance adds its km directly; any other trip is measured
                // from its path in metres, saved as km, and summed into totalDistance in metres.
                if (bean.getDistance() != null) {
                    oldTotalDistance += Float.parseFloat(bean.getDistance());
                } else {

                    List<LatLng> gaodeList = GetGaoDeLatLngList(bean.getbPath());
                    LatLng follower = null;
                    float distance = 0;
                    // Sums the straight-line distance between each pair of consecutive points;
                    // with fewer than two points the distance stays 0.
                    for (LatLng item : gaodeList
                            ) {
                        if (follower != null) {
                            distance = distance + AMapUtils.calculateLineDistance(item, follower);
                        }
                        follower = item;
                    }
                    bean.setDistance(String.valueOf(distance / 1000));
                    totalDistance += distance;
                    notesDB.saveDistance(bean.getDateRaw(), String.valueOf(distance / 1000));


                }

            }
            // totalDistance is in metres, so 2500 m adds 2.5 km; the stored total is never saved
            // below 0.
            oldTotalDistance += totalDistance / 1000;
            if (oldTotalDistance < 0) {
                oldTotalDistance = 0;
            }
            preferencesUtil.setFloat("TotalDistance", oldTotalDistance);

            //更新总距离
            Message msg1 = Message.obtain();
            msg1.what = MESSAGE_UPDATE_TOTAL_DISTANCE;
            msg1.obj = String.valueOf(df.format(oldTotalDistance));
            handler.sendMessage(msg1);

            //更新平均速度
            float avgspeed = 0.0F;
            // Average km/h over the running totals; it is 0 while no time has been counted.
            if (oldTotalTimeConsume > 0) {
                avgspeed = oldTotalDistance / oldTotalTimeConsume;
            }

            Message msg2 = Message.obtain();
            msg2.what = MESSAGE_UPDATE_AVG_SPEED;
            msg2.obj = String.valueOf(df.format(avgspeed));
            handler.sendMessage(msg2);

        }
    }

    /**
     * Rebuilds a coarse route from a trip's stored bytes. It records each '!' separator, takes the
     * first 14 bytes as the first line, then reads 41 bytes after every 60th separator (indices 0,
     * 60, 120, ...), so a 200-point trip yields at most five lines. Each line is converted from
     * GPS to AMap coordinates, and a line that fails to parse is logged and left out.
     */
    private List<LatLng> GetGaoDeLatLngList(byte[] bPath) {
        Log.e(TAG, "确认叹号的坐标 ");
        List<Integer> flagIndex = new ArrayList<Integer>();
        for (int i = 0; i < bPath.length; i++) {
            if ((char) bPath[i] == ('!')) {
                flagIndex.add(Integer.valueOf(i));
            }
        }
        Log.e(TAG, "共找到 " + flagIndex.size() + "个叹号");
        byte[] firstLineB = SomeUtils.subBytes(bPath, 0, 14);
        String firstLine = new String(firstLineB);
        firstLine = firstLine.substring(firstLine.indexOf("2"));
        Log.d("zwh", "第一行：结果：===========" + firstLine);

        List<String> RawLines = new ArrayList<String>();

        RawLines.add(firstLine);

        for (int i = 0; i < flagIndex.size(); i += 60) {
            int init = flagIndex.get(i) + 1;
            byte[] Blinetemp = SomeUtils.subBytes(bPath, init, 41);
            String buff = new String(Blinetemp);
            RawLines.add(buff);

        }
        List<LatLng> GaoDeLatLngList = new ArrayList<LatLng>();
        // One converter, set once to read GPS coordinates, serves every point: coord sets the
        // input and convert returns the converted LatLng.
        CoordinateConverter converter = new CoordinateConverter(getActivity());
        converter.from(CoordinateConverter.CoordType.GPS);

        for (String line : RawLines
                ) {
            try {
                String latiRaw = parseLatiGPSFromReadLine(line);
                String lontiRaw = parseLontiGPSFromReadLine(line);

                LatLng latLng = SomeUtils.turnRawToGaodeLatLng(latiRaw, lontiRaw, getLatiSymbol(line), getLontiSymbol(line));
                converter.coord(latLng);
                LatLng xialatLng = converter.convert();
                GaoDeLatLngList.add(xialatLng);
            } catch (Exception e) {
                Log.d("zwh", "报错的地方：" + line);
                e.printStackTrace();
            }


        }
        return GaoDeLatLngList;
    }

    /**
     * Message codes for the Handler below. Each case label must be a distinct constant, here and
     * among the square codes declared after the Handler; two fields with the same value would stop
     * the switch from compiling.
     */
    private final int COMPLETE_REFRESH = 3;
    private final int MESSAGE_SHOW_PB = 777;
    private final int MESSAGE_HIDE_PB = 778;
    private final int MESSAGE_NEW_GPS_REFRESH = 999;
    private final int MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN = 1004;
    private final int MESSAGE_STOP_REFREH = 1007;
    private final int MESSAGE_SET_DPLIST = 345;
    private final int MESSAGE_NO_NET_TIP = 1008;
    private final int MESSAGE_UPDATE_TOTAL_TIME = 3001;
    private final int MESSAGE_UPDATE_TOTAL_DISTANCE = 3002;
    private final int MESSAGE_UPDATE_AVG_SPEED = 3003;

    /**
     * Created without a Looper argument, so it runs on the thread that builds the fragment; worker
     * threads, network callbacks and runnables only send codes to it. Most cases touch views and
     * need the fragment's views to exist.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Pushes the freshly loaded trips to the adapter, then starts reverse geocoding
                // for each trip missing a start or end place name; each result saves the cities to
                // the database and redraws the list.
                case MESSAGE_SET_DPLIST:
                    gpsAdapter.setDbGpsList(dbGpsList);
                    gpsAdapter.notifyDataSetChanged();
                    for (final NewNotesNodatabase bean : dbGpsList) {//缺少起点终点地名的游记进行逆地理解析
                        if (bean.getStartPosition() == null || bean.getCompletePosition() == null) {
                            bean.setCallBackGeoDecodeResult(new NewNotesNodatabase.CallBackGeoDecodeResult() {
                                @Override
                                public void getGeoDecodeResult(String dateRaw, String start, String complete, String city, String completeCity) {
                                    // A null city leaves the bean unchanged, but saveCities is
                                    // still called with whatever came back.
                                    if (city != null) bean.setStartCity(city);
                                    if (completeCity != null) bean.setCompleteCity(completeCity);
                                    notesDB.saveCities(dateRaw, city, completeCity);
                                    gpsAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void getGeoDecodeFail() {
                                }
                            });
                            try {
                                bean.goGaoDeCode(getActivity());
                            } catch (Exception e) {
                                Log.e(TAG, "逆地理解析失败 : " + e.toString());
                            }
                        }
                    }
                    break;
                // The number goes to one TextView and the unit to another, so the header reads,
                // for example, "1.5" followed by " h".
                case MESSAGE_UPDATE_TOTAL_TIME:
                    String info = (String) msg.obj;
                    tv_real_time.setText(info);
                    tv_total_time.setText(" h");
                    break;
                case MESSAGE_UPDATE_TOTAL_DISTANCE:
                    String distance = (String) msg.obj;
                    tv_real_distance.setText(distance);
                    tv_total_distance.setText(" km");
                    break;
                case MESSAGE_UPDATE_AVG_SPEED:
                    String avg = (String) msg.obj;
                    tv_real_speed.setText(avg);
                    tv_avg_speed.setText(" km/h");
                    break;
                case MESSAGE_HIDE_PB:
                    pb_notes.setVisibility(View.GONE);
                    break;
                // Ends the square list's pull-to-refresh after a failed or empty network reply.
                case MESSAGE_STOP_REFREH:
                    listview.stopRefresh();//停止广场下拉刷新

                    break;
                // Sent when a square request finds no network; both the refresh and the load-more
                // indicators stop.
                case MESSAGE_NO_NET_TIP:
                    String text = getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                    listview.stopRefresh();
                    listview.stopLoadMore();

                    break;
                // The database read goes to a new thread so getData does not block the main
                // thread.
                case MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN:
                    new Thread() {
                        public void run() {
                            useDataBaseGetGPSList();
                        }

                        ;
                    }.start();
                    break;
                case MESSAGE_NEW_GPS_REFRESH:
                    gpsAdapter.setDbGpsList(dbGpsList);
                    gpsAdapter.notifyDataSetChanged();

                    break;
                case MESSAGE_SHOW_PB:
                    pb_notes.setVisibility(View.VISIBLE);
                    break;
                // Stops the trip list's spinner and, when the view reports a real last refresh
                // time (neither -1 nor 0), saves it so initData can restore it next time.
                case COMPLETE_REFRESH: {
                    blankCheck();
                    //取消载入的状态
                    xRefreshView.stopRefresh();

                    // This local lastTime hides the carousel field of the same name, which is why
                    // SELECT_PAGE writes that field through activity_new_youji.this.
                    long lastTime = xRefreshView.getLastRefreshTime();
                    if (lastTime != -1 && lastTime != 0) {
                        preferencesUtil.setLong(lastRefreshTime, lastTime);
                    }
                    break;
                }
                // The carousel auto-advance tick. It does nothing once the activity is finishing
                // or gone.
                case SELECT_PAGE:
                    // Activity.isDestroyed does not exist on older Android versions, so the
                    // NoSuchMethodError is caught and those devices go on to the advance.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        break;
                    }
                    try {
                        if (getActivity().isDestroyed()) {
                            break;
                        }
                    } catch (NoSuchMethodError error) {

                    }

                    // Advances one page and wraps, so with three images page 2 returns to page 0.
                    // The next tick is posted only while the fragment is visible and runnable is
                    // set; onPause and onHiddenChanged clear runnable to end the chain.
                    if (squatevPager != null && images != null && images.size() > 0) {

                        int position = squatevPager.getCurrentItem();

                        if (position == images.size() - 1) { //当和当前图片是最后一张图片时
                            squatevPager.setCurrentItem(0);
                        } else {
                            squatevPager.setCurrentItem(position + 1);
                        }
                        // Stamped after each advance; the tick built in sendRunnable compares
                        // against it.
                        activity_new_youji.this.lastTime = System.currentTimeMillis();
                        if (isVisible() && runnable != null) {
                            handler.postDelayed(runnable, 3000);
                        }
                    }
                    break;
                // Categories have arrived from the network; the loop then asks for the first page
                // of items of each category in the list just applied, and each reply comes back as
                // COMPLETE_SQUARE_ITEM.
                case COMPLETE_SQUARE_REFRESH:
                    getBundleRefreshList(msg);
                    for (SquareData squareData : list) {
                        GetSquareListWithType(1, squareData.typeid, false);
                    }
                    break;
                // Cached categories are shown at once, then fresh categories are requested from
                // the network with no delay.
                case COMPLETE_SQUARE_REFRESH_CACHE:
                    listview.stopRefresh();
                    getBundleRefreshList(msg);
                    getTypeData(false);
                    break;
                // The cached list sets images, but the pager is refreshed only when the network
                // reply arrives as GET_SHARE_TOP_LIST_FROM_NET.
                case GET_SHARE_TOP_LIST_FROM_CACHE:
                    getShareTopList();
                    break;
                // Rebinds the banner pager to the new images and rebuilds the dots; loadTop has
                // already reset currentPage to 0.
                case GET_SHARE_TOP_LIST_FROM_NET:
                    blankCheck();
                    squatevPager.removeAllViews();
                    spadapter.setImages(images);
                    spadapter.notifyDataSetChanged();
                    squatevPager.getAdapter().notifyDataSetChanged();
                    initPoint();
                    break;
                // Stops load-more, scrolls to the bundle's index when it is at least 1, then falls
                // into COMPLETE_SQUARE_ITEM, which applies the carried list.
                case COMPLETE_SQUARE_LOAD_MORE: {
                    listview.stopLoadMore();
                    Bundle b = msg.getData();
                    if (b != null) {
                        int index = b.getInt("index");
                        if ((index - 1) >= 0) {
                            listview.setSelection(index);
                        }
                    }
                    squareAdapter.notifyDataSetChanged();
                }
                // 继续执行下一个分支
                case COMPLETE_SQUARE_ITEM:
                    listview.stopRefresh();
                    getBundleRefreshList(msg);
                    break;

            }

        }

        ;
    };
    /**
     * 广场轮播图自动翻页
     */
    private final int SELECT_PAGE = 1010;
    /**
     * 广场轮播图handler标记值
     */
    private final int GET_SHARE_TOP_LIST_FROM_CACHE = 5;
    /**
     * 广场轮播图handler标记值1
     */
    private final int GET_SHARE_TOP_LIST_FROM_NET = 4;
    /**
     * Banner items, replaced on loadTop's background thread and read by the Handler after the
     * FROM_CACHE or FROM_NET message; the list starts empty and is never null.
     */
    private List<ShareTop> images = new ArrayList<>();
    /**
     * 广场轮播图索引
     */
    private int currentPage = 0;

    /**
     * initViewpager and initData read it, so it must hold its final value before they run.
     */
    public int type = 0;// 0 代表广场轮播图与游记listview   1 选择路程

    /**
     * Page views handed to the outer pager's ViewPagerAdapter, in the order initViewpager adds
     * them.
     */
    private ArrayList<View> mViews = new ArrayList<>();

    /**
     * 广场需要到的handler常量 start>>>>>>>>>>>>>>>>>
     */
    /**
     * 广场列表刷新（分类列表）
     */
    private final int COMPLETE_SQUARE_REFRESH = 8888;
    /**
     * 广场列表刷新（分类内容）
     */
    private final int COMPLETE_SQUARE_ITEM = 0;
    /**
     * 广场列表刷新（上拉加载更多）
     */
    private final int COMPLETE_SQUARE_LOAD_MORE = -1;
    /**
     * 广场列表刷新（缓存）
     */
    private final int COMPLETE_SQUARE_REFRESH_CACHE = 9999;
    /**
     * 广场需要到的handler常量 end>>>>>>>>>>>>>>>>>
     */

    /**
     * 广场轮播图pager
     */
    private ViewPager squatevPager;
    /**
     * Banner adapter, created in initSquarePager and only for type 0.
     */
    SquarePagerAdapter spadapter;
    /**
     * item adapter
     */
    SquareAdapter squareAdapter;
    /**
     * 视图列表data
     */
    private List<SquareData> list = new ArrayList<>();
    /**
     * 轮播图容器
     */
    private LinearLayout tipsBox;
    View headview = null;



    /**
     * First carousel tick; it sends SELECT_PAGE without the lastTime check that the tick built in
     * sendRunnable applies, and it is the one posted on the first onResume.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = SELECT_PAGE;
            handler.sendMessage(message);
        }
    };

    /**
     * 单个item的视图 为轮播图，和其他滚动条、刷新控件
     */
    private XRefreshView xRefreshView;

    /**
     * Sets up the square list and shows cached data first. A cached banner reply that parses with
     * items triggers a network refresh through GET_SHARE_TOP_LIST_FROM_CACHE, and cached
     * categories are shown before the network refresh that COMPLETE_SQUARE_REFRESH_CACHE starts;
     * with no cache, both come straight from the network.
     */
    private void loadSquare() {
        listview.addHeaderView(headview);
        listview.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                Log.d("zwh", "下拉刷新");
                // Pull-down refreshes the banner and the categories; the category reply is applied
                // 2000 ms later through a delayed message.
                getShareTopList();
                getTypeData(true);

            }


            @Override
            public void onLoadMore() {
            }
        });
        squareAdapter = new SquareAdapter(getActivity(), list);
        listview.setAdapter(squareAdapter);
        // Pauses Universal Image Loader while the list scrolls or flings.
        listview.setOnScrollListener(new PauseOnScrollListener(
                ImageLoader.getInstance(), true, true));
        String json2 = preferencesUtil.getString(GET_SHARE_TOP_LIST,
                null);
        if (json2 != null) {
            loadTop(json2, true);
        } else {
            getShareTopList();
        }

        String json = preferencesUtil.getString(GetShareType,
                null);
        if (json != null) {
            refreshTypeCacheData(json);
        } else {
            getTypeData(false);
        }

    }

    /**
     * Preferences key for the last banner reply.
     */
    private final String GET_SHARE_TOP_LIST = "getShareTopList";

    /**
     * 加载广场轮播图
     */
    private void getShareTopList() {
        // On success the raw reply is cached before it is parsed, so even a reply that loadTop
        // rejects replaces the cache; a failure is ignored and the old banner stays.
        ApiUtils.getSquareTop(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null && responseInfo.result != null) {
                    preferencesUtil.setString(GET_SHARE_TOP_LIST,
                            responseInfo.result);
                    Log.d("zwh", "请求成功：" + responseInfo.result);
                    loadTop(responseInfo.result, false);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });

    }

    /**
     * Parses on a new thread. An empty or unparsable reply leaves images and currentPage untouched
     * and sends nothing. fromCache is true for JSON read from the cache.
     */
    private void loadTop(final String json, final boolean fromCache) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SquareShareResult result = com.alibaba.fastjson.JSON.parseObject(
                        json, SquareShareResult.class);
                if (result != null && result.data != null && result.data.size() > 0) {
                    images = result.data;
                    currentPage = 0;
                    if (fromCache) {
                        handler.sendEmptyMessage(GET_SHARE_TOP_LIST_FROM_CACHE);
                    } else {
                        handler.sendEmptyMessage(GET_SHARE_TOP_LIST_FROM_NET);
                    }
                }
            }
        }).start();

    }

    /**
     * Requests the category list. With no network it only shows the toast, and a failed or empty
     * reply stops the pull-to-refresh; isDelay is passed on to refreshTypeData.
     */
    private void getTypeData(final boolean isDelay) {

        if (!NetUtil.hasNetEx(getActivity())) {
            handler.sendEmptyMessage(MESSAGE_NO_NET_TIP);
        } else {
            ApiUtils.GetShareType(new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (responseInfo != null) {
                        final String json = responseInfo.result;
                        if (json != null) {
                            Log.d("zwh", "请求成功" + json);
                            refreshTypeData(json, isDelay, list);
                        } else {
                            handler.sendEmptyMessage(MESSAGE_STOP_REFREH);
                        }
                    } else {
                        handler.sendEmptyMessage(MESSAGE_STOP_REFREH);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.d("zwh", "请求失败");
                    handler.sendEmptyMessage(MESSAGE_STOP_REFREH);
                }
            });
        }
    }

    /**
     * Preferences key for the last category reply.
     */
    private final String GetShareType = "GetShareType";

    /**
     * Caches the category JSON, then on the main thread builds one SquareData per category with an
     * empty item list and sends the list as COMPLETE_SQUARE_REFRESH, 2000 ms later when isDelay is
     * set. A reply without data sends nothing.
     */
    private void refreshTypeData(final String json, final boolean isDelay, final List<SquareData> list) {
        preferencesUtil.setString(GetShareType, json);
        handler.post(new Runnable() {
            @Override
            public void run() {
                final List<SquareData> datas = new ArrayList<SquareData>();


                ShareTypeResult result = com.alibaba.fastjson.JSON.parseObject(
                        json, ShareTypeResult.class);
                if (result != null && result.getData() != null) {
                    for (SquareType squareType : result.getData()) {
                        SquareData data = new SquareData();
                        data.typeid = squareType.id;
                        data.typeName = squareType.name;
                        data.squareEntities = new ArrayList<SquareEntity>();
                        datas.add(data);
                    }
                    Message msg = new Message();
                    msg.what = COMPLETE_SQUARE_REFRESH;
                    Bundle b = new Bundle();
                    b.putSerializable("tempList",
                            (Serializable) datas);
                    msg.setData(b);
                    if (isDelay) {
                        handler.sendMessageDelayed(msg, 2000);
                    } else {
                        handler.sendMessage(msg);
                    }
                }

            }
        });

    }

    /**
     * Rebuilds the categories from caches alone: each one takes up to six of its cached items from
     * the "GetSquareList" + id key, and a category with no cached items is left out. The result
     * goes out as COMPLETE_SQUARE_REFRESH_CACHE even when it is empty.
     */
    private void refreshTypeCacheData(final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ShareTypeResult result = null;
                if (json != null) {
                    result = com.alibaba.fastjson.JSON.parseObject(
                            json, ShareTypeResult.class);
                }
                if (result != null && result.getData() != null) {
                    List<SquareData> tempSquareDatas = new ArrayList<SquareData>();

                    for (SquareType squareType : result.getData()) {
                        SquareData data = new SquareData();
                        data.typeid = squareType.id;
                        data.typeName = squareType.name;
                        data.squareEntities = new ArrayList<SquareEntity>();
                        String cache = preferencesUtil.getString("GetSquareList" + squareType.id,
                                null);
                        SquareListResult squareListResult = null;
                        if (cache != null) {
                            squareListResult = com.alibaba.fastjson.JSON.parseObject(
                                    cache, SquareListResult.class);
                        }
                        if (squareListResult != null && squareListResult.getData() != null && squareListResult.getData().list != null && squareListResult.getData().list.size() > 0) {
                            int i = 0;
                            for (SquareEntity squareEntity : squareListResult.getData().list) {
                                // Only entities whose classid equals the category id count, and i
                                // caps them at six per category.
                                if (data.typeid == squareEntity.getClassid() && i < 6) {
                                    data.squareEntities.add(squareEntity);
                                    i++;
                                }
                            }
                            tempSquareDatas.add(data);
                        }

                    }

                    Message msg = new Message();
                    msg.what = COMPLETE_SQUARE_REFRESH_CACHE;
                    Bundle b = new Bundle();
                    b.putSerializable("tempList",
                            (Serializable) tempSquareDatas);
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
            }
        });

    }


    /**
     * 分页获取运动广场列表,根据分类获取运动广场列表
     *
     * @param page    页数
     * @param cid     分类id
     * @param isDelay 是否延迟刷新
     */
    private void GetSquareListWithType(final int page, final int cid, final boolean isDelay) {
        // With no network only the toast is shown; a successful reply is cached under
        // "GetSquareList" + cid, the key refreshTypeCacheData reads, before it is merged into
        // list.
        if (!NetUtil.hasNetEx(getActivity())) {
            handler.sendEmptyMessage(MESSAGE_NO_NET_TIP);
        } else {
            ApiUtils.GetSquareListWithType(new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (responseInfo != null && responseInfo.result != null) {
                        final String json = responseInfo.result;
                        Log.d("zwh", "请求成功：" + json);
                        preferencesUtil.setString("GetSquareList" + cid,
                                responseInfo.result);
                        refreshItemData(json, cid, isDelay, list);
                    } else {
                        handler.sendEmptyMessage(MESSAGE_STOP_REFREH);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.d("zwh", "请求失败：");
                    handler.sendEmptyMessage(MESSAGE_STOP_REFREH);
                }
            }, page, cid);
        }
    }

    /**
     * Merges a page of items into the shared list in place on the main thread and sends it as
     * COMPLETE_SQUARE_ITEM, 2000 ms later when isDelay is set. The counter i is shared by all
     * categories, so one reply adds at most six items in all, each to the category whose id
     * matches its classid; the message goes out even when the reply has no items.
     */
    private void refreshItemData(final String json, final int cid, final boolean isDelay, final List<SquareData> list) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final List<SquareData> datas = list;
                SquareListResult result = null;
                if (json != null) {
                    result = com.alibaba.fastjson.JSON.parseObject(json,
                            SquareListResult.class);
                }
                if (result != null && result.getData() != null && result.getData().list != null && result.getData().list.size() > 0) {
                    int i = 0;
                    for (SquareData squareData : datas) {
                        for (SquareEntity squareEntity : result.getData().list) {
                            if (squareData.typeid == squareEntity.getClassid() && i < 6) {
                                squareData.squareEntities.add(squareEntity);
                                i++;
                            }
                        }
                    }
                }

                Message msg = new Message();
                msg.what = COMPLETE_SQUARE_ITEM;
                Bundle b = new Bundle();
                b.putSerializable("tempList",
                        (Serializable) datas);
                msg.setData(b);
                if (isDelay) {
                    handler.sendMessageDelayed(msg, 2000);
                } else {
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Creates one dot per banner image, yellow for currentPage and white for the others, and
     * replaces any dots already in tipsBox.
     */
    private void initPoint() {
        tips = new ImageView[images.size()];// 设置图片

        if (tipsBox != null) {
            tipsBox.removeAllViews();
        }

        for (int i = 0; i < tips.length; i++) {
            ImageView img = new ImageView(getActivity());
            // These 5 x 5 params are replaced by the wrap-content params that addView receives
            // below.
            img.setLayoutParams(new ViewGroup.LayoutParams(5, 5));
            tips[i] = img;
            if (i == currentPage) {
                img.setImageResource(R.drawable.point_yel);
            } else {
                img.setImageResource(R.drawable.point_white);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // The margins are raw pixels, not dp.
            params.leftMargin = 8;
            params.rightMargin = 8;
            tipsBox.addView(img, params);
        }
    }


    /**
     * The banner adapter gets the images list held at this moment; loadTop later replaces the
     * field, and GET_SHARE_TOP_LIST_FROM_NET passes the new list in with setImages.
     */
    private void initSquarePager() {
        spadapter = new SquarePagerAdapter(getActivity(), images);
        squatevPager.setAdapter(spadapter);

    }




    /**
     * The View argument is not read; onClick passes null.
     */
    public void SwitchToPlayground(View v) {
        viewPager.setCurrentItem(0);
    }

    public void SwitchToHuodong(View v) {
        viewPager.setCurrentItem(1);
    }


    /**
     * EventBus delivers BusEvent posts to this method on the main thread, as its onEventMainThread
     * name selects. The first two tests follow from the third, so blankCheck runs only for text
     * equal to "GetAppVideoList-noNet", ignoring case.
     */
    public void onEventMainThread(BusEvent event) {
        if (!event.getText().equalsIgnoreCase("ParseAppVideoList")
                && !event.getText().equalsIgnoreCase("GetAppVideoList-onFailure")
                && event.getText().equalsIgnoreCase("GetAppVideoList-noNet")) {
            blankCheck();
        }
    }

    /**
     * Sets the tip, no-network and list visibilities for the page in view; the square page counts
     * as having data when either the categories or the banner have items, while the trip page
     * looks only at dbGpsList. It does nothing before viewPager is bound.
     */
    private void blankCheck() {
        Log.e(TAG, "blankCheck");
        if (viewPager != null) {
            //说明现在是显示广场界面
            if (type == 0 && viewPager.getCurrentItem() == 0) {
                //说明有数据
                if ((list != null && list.size() > 0) || (images != null && images.size() > 0)) {
                    ll_no_notes_tip.setVisibility(View.GONE);
                    noNetWorkLy.setVisibility(View.GONE);
                    // listview exists only for type 0, which the outer test ensures here.
                    listview.setVisibility(View.VISIBLE);
                } else if (!NetUtil.hasNetEx(getActivity())) {
                    ll_no_notes_tip.setVisibility(View.GONE);
                    noNetWorkLy.setVisibility(View.VISIBLE);
                    if (listview != null) {
                        listview.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_no_notes_tip.setVisibility(View.VISIBLE);
                    noNetWorkLy.setVisibility(View.GONE);
                }

            } else {
                //说明现在是显示游记界面
                if (dbGpsList == null) {
                    Log.e(TAG, "blankCheck note Null");
                    ll_no_notes_tip.setVisibility(View.VISIBLE);
                    noNetWorkLy.setVisibility(View.GONE);

                } else if (dbGpsList.size() == 0) {
                    Log.e(TAG, "blankCheck note 0");
                    ll_no_notes_tip.setVisibility(View.VISIBLE);
                    noNetWorkLy.setVisibility(View.GONE);
                } else {
                    ll_no_notes_tip.setVisibility(View.GONE);
                    noNetWorkLy.setVisibility(View.GONE);
                }

            }
        }

    }


    /*
     * 滑动起始点的x坐标
     */
    float startX = 0;
    /**
     * 滑动事件起始点的y坐标
     */
    float startY = 0;

    /**
     * 滑动事件终点的y坐标
     */
    float y1 = 0;
    /**
     * 滑动事件终点Y坐标
     */
    float y2 = 0;


    /**
     * Header TextViews from headview_youji: the tv_real_* views take the numbers and the others
     * take the units.
     */
    TextView tv_real_time, tv_real_distance, tv_real_speed, tv_avg_speed, tv_total_distance, tv_total_time;

    /**
     * Starts or restarts the carousel ticks on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("zwh", "onResume");
        sendRunnable();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            sendRunnable();
        } else {
            // Clearing runnable ends the chain, because SELECT_PAGE reposts only while it is set;
            // a tick already posted still runs once.
            runnable = null;
        }
    }

    /**
     * On the first resume runnable still holds the field's first instance, so that one is posted.
     * After onPause or hiding has cleared it, a new runnable is built that sends SELECT_PAGE only
     * when at least 3000 ms have passed since the last advance.
     */
    private void sendRunnable() {
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // A tick arriving within 3000 ms of the last advance sends nothing, so nothing
                    // reposts it and this chain stops until the next resume or show.
                    if (System.currentTimeMillis() - lastTime >= 3000) {
                        Message message = new Message();
                        message.what = SELECT_PAGE;
                        handler.sendMessage(message);
                    }
                }
            };
        }
        if (handler != null && runnable != null) {
            handler.postDelayed(runnable, 3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("zwh", "onPause");
        runnable = null;
    }


    /**
     * Pull-to-refresh listener of the trip list. A refresh asks the device for its GPS file list
     * only while connected to it; in every other case it stops the spinner, showing a toast when
     * verification is needed or there is no network.
     */
    class xRefreshViewListener implements XRefreshView.XRefreshViewListener {

        @Override
        public void onRefresh() {
            Log.e(TAG, "XRefreshView : onRefresh");


            // When Identi_Code_Need is true in preferences, the refresh stops at once with a
            // verification message.
            if (preferencesUtil.getBoolean("Identi_Code_Need", false)) {

                Toast.makeText(getActivity(), getString(R.string.need_veryfy), Toast.LENGTH_SHORT).show();
                xRefreshView.stopRefresh();
            } else {
                // bConnected is a static flag; when it is set, the request goes to the device at
                // VLCApplication's ip.
                if (Constant.CarRecordContant.bConnected) {
                    Log.e(TAG, "XRefreshView : onRefresh : 请求gps数据的json");
                    KJHttp kjh = new KJHttp();
                    kjh.cleanCache();
                    kjh.get("http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=gpsdatalist",
                            new HttpCallBack() {

                                @Override
                                public void onSuccess(String t) {
                                    super.onSuccess(t);
                                    Log.e(TAG, "获取到GPS json" + t);
                                    // The spinner stays up until processJson has gone through the
                                    // files and posts COMPLETE_REFRESH.
                                    processJson(t);
                                }

                                @Override
                                public void onFailure(int errorNo, String strMsg) {
                                    super.onFailure(errorNo, strMsg);
                                    // A failed list request only stops the spinner, and no trips
                                    // are reloaded.
                                    handler.sendEmptyMessage(COMPLETE_REFRESH);
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();

                                }

                            });
                    //请求固件gps解析后，数据库更新成功然后再显示

                } else {
                    Log.e(TAG, "XRefreshView : onRefresh : 连接的是外网，查看是否需要地理解析");
                    if (!NetUtil.hasNetEx(getActivity())) {

                        String text = getResources().getString(R.string.no_online_vedio);
                        Toast.makeText(getActivity().getApplicationContext(),
                                text, Toast.LENGTH_SHORT).show();
                        xRefreshView.stopRefresh();
                    } else {
                        xRefreshView.stopRefresh();
                    }
                }
            }


        }

        @Override
        public void onRelease(float direction) {
            Log.e(TAG, "XRefreshView : onRelease");

        }


        @Override
        public void onLoadMore(boolean isSlience) {

        }

        @Override
        public void onHeaderMove(double headerMovePercent, int offsetY) {

        }
    }

    /**
     * 解析GPS文件列表并逐个下载处理
     */
    private void processJson(String t) {
        // Reads the folder and the file names from the device reply, then fetches and parses each
        // file in turn on an RxJava io thread and reports back on the main thread. Success stops
        // the spinner and reloads the trips from the database, and the first file that fails ends
        // the loop; malformed JSON only stops the spinner.
        try {
            HashMap<String, Object> map = parseGpsJson(t);
            String folder = (String) map.get("gpsfolder");
            final String URL_Base = "http://" + VLCApplication.getInstrance().ip + "/" + folder + "/";
            // A HashSet drops duplicate names, and its iteration order, which sets the download
            // order, is unspecified.
            final HashSet<String> list = (HashSet<String>) map.get("gpsdata");
            Observable.create(new Observable.OnSubscribe<Object>() {
                                  @Override
                                  public void call(Subscriber<? super Object> subscriber) {
                                      for (String gps : list) {
                                          String gps_addr = URL_Base + gps;
                                          boolean resule = ProcessLinesDirectlyFromUrl(gps_addr);
                                          Log.e(TAG, gps + "在线处理结果 : " + resule);
                                          if(!resule)
                                          {
                                              subscriber.onError(null);
                                              break;
                                          }

                                      }
                                      subscriber.onCompleted();
                                  }
                              }

            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                        // Stops the spinner, then reloads the trip list so the rows just saved
                        // appear.
                        @Override
                        public void onCompleted() {
                            Log.e(TAG, "onCompleted");
                            handler.sendEmptyMessage(COMPLETE_REFRESH);
                            handler.sendEmptyMessage(MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN);
                        }

                        // Shows the sync-failure toast and stops the spinner; this path does not
                        // reload the database.
                        @Override
                        public void onError(Throwable e) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.gps_syncing_fail),
                                        Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessage(COMPLETE_REFRESH);
                        }

                        @Override
                        public void onNext(Object o) {

                        }
                    });
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            // JSON that lacks either key also ends here.
            handler.sendEmptyMessage(COMPLETE_REFRESH);
        }


    }

    /**
     * Expects an object with a "gpsfolder" string and a "gpsdata" array of file names; a missing
     * key throws JSONException, which processJson catches.
     */
    private HashMap<String, Object> parseGpsJson(String raw) throws JSONException {
        JSONObject father = new JSONObject(raw);
        String gpsfolder = father.getString("gpsfolder");
        JSONArray gpsdata = father.getJSONArray("gpsdata");
        HashSet<String> gpsDataList = new HashSet<>();
        for (int i = 0; i < gpsdata.length(); i++) {
            String data = gpsdata.getString(i);
            gpsDataList.add(data);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("gpsfolder", gpsfolder);
        map.put("gpsdata", gpsDataList);
        return map;
    }

    class lv_item_click_Listener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions are shifted by the header rows (one when type is 0, none otherwise), so a
            // header row never opens anything.
            if (position < lv_notes.getHeaderViewsCount()) {

            } else {
                try {
                    // Hands the trip's place names, spend, date, time label, key, distance and
                    // spendRaw to activity_detailed_trace; any exception, such as an index past
                    // the end of dbGpsList, shows the toast instead.
                    NewNotesNodatabase bean = dbGpsList.get(position - lv_notes.getHeaderViewsCount());
                    String start = bean.getStartPosition();
                    String com = bean.getCompletePosition();
                    Bundle bundle = new Bundle();
                    bundle.putString("start", start);
                    bundle.putString("com", com);
                    bundle.putString("duration", bean.getSpend());
                    bundle.putString("date", bean.getDate());
                    bundle.putString("timeLine", bean.getDuration());
                    bundle.putString("dateRaw", bean.getDateRaw());
                    bundle.putString("kiloMeters", bean.getDistance());
                    bundle.putString("spendRaw", bean.getSpendRaw());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),
                            activity_detailed_trace.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    Toast.makeText(getActivity(), "解析地理中", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }


    /**
     * Moves the tab cursor by reassigning the shared params, which makes the view lay out again.
     */
    private void setImageViewPositionMargin(int marginLeft) {
        lp.setMargins(marginLeft, 0, 0, 0);
        cursor.setLayoutParams(lp);

    }


    /**
     * Streams one GPS file from the device and splits it into trips. A line equal to "#" (any
     * case) closes the current trip, the line after a "#" starts a new one, and later lines are
     * joined with '!'. For lines "#", "A", "B", "#", "C" it passes "A!B" on at the second "#" and
     * "C" at the end; the file's first line is never added. It returns true when the whole file is
     * read and false on any exception, including one thrown while saving a trip.
     */
    private boolean ProcessLinesDirectlyFromUrl(String targeturl) {
        BufferedReader reader = null;
        try {
            URL url = new URL(targeturl);
            URLConnection connection = url.openConnection();

            // Two-second connect and read timeouts; a device that stalls makes this file throw and
            // return false.
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));


            String currentLine = "";
            String previousLine = null;
            StringBuilder pathTemp = new StringBuilder();
            while ((currentLine = reader.readLine()) != null) {

                // previousLine is null only for the first line, so a "#" at the top does not flush
                // an empty trip.
                if (currentLine.equalsIgnoreCase("#") && previousLine != null) {
                    newProcessYIduanLuCheng(pathTemp);
                    pathTemp = new StringBuilder();
                }

                if (!currentLine.equalsIgnoreCase("#") && previousLine != null) {
                    if (previousLine.equalsIgnoreCase("#")) {
                        pathTemp.append(currentLine);

                    } else {
                        pathTemp.append("!" + currentLine);
                    }

                }
                previousLine = currentLine;
            }
            // Flushes the last trip, which has no closing "#"; when the file ends in "#", the
            // builder is empty and newProcessYIduanLuCheng drops it for having too few points.
            newProcessYIduanLuCheng(pathTemp);
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        } finally {
            // Closing the reader also closes the connection's input stream beneath it.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
