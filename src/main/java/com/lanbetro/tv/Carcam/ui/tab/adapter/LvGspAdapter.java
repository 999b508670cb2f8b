/*
 * Binds a list of recorded trips to rows showing the user's name and avatar, the trip's duration,
 * distance, average speed and date, plus a static AMap snapshot of its route. getView fills the
 * text from the trip record. When distance and elapsed seconds are both stored, it derives the
 * speed directly; otherwise it uses figures computed while parsing the track. Tracks are parsed
 * from each trip's raw bytes by GetGaoDeLatLngList on an RxJava io thread, cached in an LruCache
 * keyed by the trip's raw date, and drawn on the main thread by GoDrawLineAndMarker. Parsing reads
 * the Need flags and writes shared fields, so each row's results are copied out inside a block
 * synchronized on the adapter.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.daimajia.swipe.SwipeLayout;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.ui.share.dialogfragment.youji_share_delete;
import com.lanbetro.tv.Carcam.ui.trace.activity_detailed_trace;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *gps列表适配器
 */
public class LvGspAdapter extends BaseAdapter {

    private final String TAG = "LvGspAdapter";
    private List<NewNotesNodatabase> dbGpsList;

    private Context context;
    private PreferencesUtil pre;

    /**
     * Track points per trip, keyed by raw date so a trip keeps its entry when the list is replaced
     * or reordered.
     */
    private LruCache<String, List<LatLng>> lruCache;

    /**
     * 0 hides the container_set area in every row; any other value shows it.
     */
    private int type = 0;
    /**
     * Both flags are reset on each bind from the trip being bound, then read by GetGaoDeLatLngList
     * to decide whether to total distance and speed.
     */
    private boolean NeedCalculateTimeConsume = true;
    private boolean NeedCalculateDistance = true;

    /**
     * Set by GetGaoDeLatLngList only when a figure is missing, and reset to null before each
     * parse, so null afterwards means nothing was computed.
     */
    String total_distance;
    String str_aver_speed;
    /**
     * Cleared at the start of each parse and filled with one km/h speed per record read.
     */
    private List<Float> SpeedList = new ArrayList<>();

    public LvGspAdapter(Context context, List<NewNotesNodatabase> dbGpsList) {
        this.dbGpsList = dbGpsList;
        this.context = context;
        // The default entry size is 1, so at most 50 tracks are held; an evicted trip is parsed
        // again on its next bind.
        lruCache = new LruCache<String, List<LatLng>>(50);
        pre = new PreferencesUtil(context);
        // Read once here and refreshed in notifyDataSetChanged; getView only overwrites the row
        // text when these are non-empty.
        usericon = pre.getImage_url();
        username = pre.getNickName();
    }

    private FragmentManager fragmentManager;
    /**
     * Needed by the share dialog opened from container_set, so it must be set before that area can
     * be tapped.
     */
    public void setFragmentManager(FragmentManager fragmentManager){
        this.fragmentManager=fragmentManager;
    }
    public void setType(int type) {
        this.type = type;
    }

    private boolean scrollState = false;

    public void setScrollState(boolean scrollState) {
        Log.e(TAG, "setScrollState : " + scrollState);
        this.scrollState = scrollState;
    }

    private DeleteYoujiCallBack deleteYoujiCallBack;

    /**
     * Called by the swipe delete button and handed to the share dialog, so it must be set before
     * either is used.
     */
    public void setDeleteYoujiCallBack(DeleteYoujiCallBack deleteYoujiCallBack) {
        this.deleteYoujiCallBack = deleteYoujiCallBack;
    }
    //gps文件
    public void setDbGpsList(List<NewNotesNodatabase> dbGpsList) {
        // Replaces the list without refreshing; the caller must call notifyDataSetChanged for rows
        // to rebind.
        this.dbGpsList = dbGpsList;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so no row is bound.
        return dbGpsList == null ? 0 : dbGpsList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private String username = "";
    private String usericon = "";
    final int noAltitudeIndex = 47;    //采用index计算法时，求取无海拔数据的包含日期有时间字符串所占的位数
    final int hasAltitudeIndex = 53;   //采用index计算法时，求取带有海拔字段字符串所占的位数
    /**
     * Chosen again on every parse from the field count of the first record.
     */
    int ParseGpsIndex = noAltitudeIndex;

    /**
     * Builds or reuses a row, attaches listeners that capture this position, and fills the trip
     * figures. The route is drawn straight from the cache when present; otherwise it is parsed off
     * the main thread, and the row's map tag plus date text decide whether the result still
     * belongs to this row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row configures its map as a non-interactive snapshot; mapView.onCreate must run
        // before anything is drawn on it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_new_notes_with_map, null);
            final RelativeLayout container_set = convertView.findViewById(R.id.container_set);
            holder.tv_duration = convertView.findViewById(R.id.tv_spend);
            holder.kiloMeter = convertView.findViewById(R.id.tv_kilometers);
            holder.tv_avg = convertView.findViewById(R.id.tv_avg);
            holder.tv_username = convertView.findViewById(R.id.tv_username);
            holder.profileImage = convertView.findViewById(R.id.profileImage);
            holder.gpsTime = convertView.findViewById(R.id.gpsTime);
            holder.mapView = convertView.findViewById(R.id.map);
            holder.amap = holder.mapView.getMap();
            holder.amap.getUiSettings().setZoomGesturesEnabled(false);
            holder.amap.getUiSettings().setScrollGesturesEnabled(false);
            holder.amap.getUiSettings().setZoomControlsEnabled(false);
            holder.amap.setTrafficEnabled(false);
            MapsInitializer.sdcardDir = Constant.SDPath.PATH_SYSTEM_ROOT + "amap";
            holder.mapView.onCreate(null);
            holder.container_set = container_set;
            holder.delLy = convertView.findViewById(R.id.delLy);
            holder.swipeLayout=convertView.findViewById(R.id.swip);
            // The holder rides on the view so a recycled row skips the lookups and map setup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(!StringUtil.isEmpty(username)){
            holder.tv_username.setText(username);
        }
        if (!StringUtil.isEmpty(usericon)){
            ImageLoader.getInstance().displayImage(usericon,holder.profileImage, ImageOptionUtils.getHeadImageOption());
        }
        // container_set is the share entry point, so type 0 removes sharing from every row.
        holder.container_set.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        final ViewHolder holder1 = holder;
        // Listeners are replaced on each bind so they act on the position now shown, not the one
        // the recycled row had.
        holder.delLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteYoujiCallBack.deleteCallBack(position);
                holder1.swipeLayout.close(true);
            }
        });
        final NewNotesNodatabase bean = dbGpsList.get(position);
        // The click copies the trip's fields into a Bundle under fixed keys and opens the detailed
        // trace screen with it.
        holder.mapView.getMap().setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                NewNotesNodatabase nb = dbGpsList.get(position);
                String start = nb.getStartPosition();
                String com = nb.getCompletePosition();
                Bundle bundle = new Bundle();
                bundle.putString("start", start);
                bundle.putString("com", com);
                bundle.putString("duration", nb.getSpend());
                bundle.putString("date", nb.getDate());
                bundle.putString("timeLine", nb.getDuration());
                bundle.putString("dateRaw", nb.getDateRaw());
                bundle.putString("kiloMeters", nb.getDistance());
                bundle.putString("spendRaw", nb.getSpendRaw());
                Intent intent = new Intent();
                intent.setClass(context, activity_detailed_trace.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        //分享游记
        holder.container_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives this row's map and raw date along with the position and
                // delete callback.
                youji_share_delete dialg = new youji_share_delete();
                dialg.setPosition(position);
                dialg.setDeleteYoujiCallBack(deleteYoujiCallBack);
                dialg.setAmap(holder1.mapView.getMap());
                Log.d("NotesLog", "游记分享数据" + bean.getDateRaw());
                dialg.setDataRaw(bean.getDateRaw());
                dialg.show(fragmentManager,"dialog");
            }
        });
        holder.tv_duration.setText(bean.getSpend());
        // 游记里面的信息


        if (bean.getDistance() == null) {
            NeedCalculateDistance = true;
        } else {
            NeedCalculateDistance = false;
        }

        if (bean.getTimeConsumeSeconds() == null || bean.getTimeConsumeSeconds().equalsIgnoreCase("0")) {
            NeedCalculateTimeConsume = true;
        } else {
            NeedCalculateTimeConsume = false;
        }

        // Example: distance "12.34" and seconds "1800" give hour 0.5, shown as "12.3km" and 12.34
        // / 0.5 = 24.68, shown as "24.7km/h".
        if (!(NeedCalculateTimeConsume) && !NeedCalculateDistance) {
            Log.e(TAG, "数据都存在,不需要计算里程和平均速度 ： " + "路程 :" + bean.getDistance() + " 耗时 ：" + bean.getTimeConsumeSeconds());
            DecimalFormat df = new DecimalFormat("0.0");
            float distance = Float.parseFloat(bean.getDistance());
            holder.kiloMeter.setText(df.format(distance) + "km");
            // The long is cast to float before dividing so that, for example, 1800 / 3600 gives
            // 0.5 rather than integer 0.
            float hour = (float) Long.parseLong(bean.getTimeConsumeSeconds()) / 3600;
            float speed = Float.parseFloat(bean.getDistance()) / hour;
            Log.e(TAG, "速度 ：" + speed);
            holder.tv_avg.setText(df.format(speed) + "km/h");//计算出行数据和速度
        }


        final String dataRaw = bean.getDateRaw();
        Log.d("NotesLog", "adapter ----dataRaw=" + dataRaw);
        holder.gpsTime.setText(bean.getDate());
        // A hit draws at once on the main thread; a miss starts a background parse.
        List<LatLng> latlngList = this.lruCache.get(dataRaw);  //从缓存中取出
        if (latlngList != null) {
            Log.e(TAG, "gps数据有，可以直接画图");
            try {
                // Updating the tag here also makes any background parse still pending for this
                // row's previous trip see a mismatch and skip drawing.
                holder.mapView.setTag(bean.getSpend());
                if (holder.mapView.getTag() != null) {
                    if (holder.mapView.getTag().equals(bean.getSpend())) {
                        GoDrawLineAndMarker(latlngList, holder.mapView.getMap());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
        } else {
            Log.e(TAG, "没有计算过gps，需要计算后画图");
            final ViewHolder holder2 = holder;
            // The map is marked with the trip it shows now, so a track read after the row is
            // reused for another trip is not drawn on it.
            holder2.mapView.setTag(bean.getSpend());
            // Captured now because the shared Need flags are overwritten as other rows bind before
            // this parse finishes.
            final boolean lacks = NeedCalculateDistance || NeedCalculateTimeConsume;
            // Holds the distance and speed strings copied out of the shared fields while still
            // under the lock.
            final String[] shown = new String[2];
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    List<LatLng> LatLngList;
                    // GetGaoDeLatLngList writes ParseGpsIndex, SpeedList and the result strings,
                    // so parses from different rows are serialized here.
                    synchronized (LvGspAdapter.this) {// 各行共用计算结果字段
                        total_distance = null;
                        LatLngList = GetGaoDeLatLngList(bean.getbPath());
                        shown[0] = total_distance;
                        shown[1] = str_aver_speed;
                    }
                    // android.util.LruCache synchronizes its own access, so putting from the io
                    // thread is allowed.
                    lruCache.put(dataRaw, LatLngList);
                    subscriber.onNext(LatLngList);
                }
            })
                    .subscribeOn(Schedulers.io())   // subscribe 时使用　subscribeOn 指定的线程去切换事件
                    .observeOn(AndroidSchedulers.mainThread())  //　主线程才能更新ＵＩ　
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                        }

                        @Override
                        public void onNext(Object o) {
                            try {
                                // A row reused for another trip carries that trip's spend as its
                                // tag, so this older result is not drawn over it.
                                if (holder2.mapView.getTag() != null) {
                                    if (holder2.mapView.getTag().equals(bean.getSpend())) {
                                        GoDrawLineAndMarker((List) o, holder2.amap);
                                    }
                                }
                                // Figures are shown only when one was missing at bind, the parse
                                // produced them, and the row's date text still matches this trip.
                                if (lacks && shown[0] != null && holder2.gpsTime.getText().toString().equals(bean.getDate())) {//缺少里程或耗时时显示计算出的里程和平均速度（该行仍是这条游记）
                                    holder2.kiloMeter.setText(shown[0]);
                                    holder2.tv_avg.setText(shown[1]);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "Obserable : " + e.toString());
                            }
                        }
                    });

        }
        return convertView;
    }
    /**
     * Clears the map and draws the track as a red 10-pixel polyline at z-index 4, with start and
     * end markers. The camera is fitted to the bounds of all points with 15 pixels of padding. An
     * empty list draws nothing and leaves earlier overlays in place; a single point puts both
     * markers on the same spot.
     */
    private void GoDrawLineAndMarker(List<LatLng> LatLngList, AMap amap) throws Exception {
        Log.e(TAG, "GoDrawLineAndMarker");
        if (LatLngList.size() >= 1) {
            amap.clear();//清空地图上的所有覆盖物。
            PolylineOptions PolyLineOptions = new PolylineOptions();

            PolyLineOptions.color(context.getResources().getColor(R.color.red));
            PolyLineOptions.width(10);
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (LatLng latLng : LatLngList) {
                PolyLineOptions.add(latLng);
                builder.include(latLng);
            }
            amap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 15));
            amap.addMarker(new MarkerOptions().position(LatLngList.get(0))
                    .draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.geostartpoint)));
            amap.addMarker(new MarkerOptions().position(LatLngList.get(LatLngList.size() - 1))
                    .draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.geocompletepoint)));
            PolyLineOptions.zIndex(4);
            amap.addPolyline(PolyLineOptions);
        }
    }


    /**
     * Scans the raw bytes for '!' positions and reads a fixed-length record from offset 0, then
     * one record after every 60th '!'. Records are comma fields: 1 to 4 are latitude, its
     * hemisphere, longitude and its hemisphere, and field 5 is the speed. Each point is converted
     * from GPS to AMap coordinates for drawing. When a figure is missing, it also totals speeds
     * and straight-line metres between consecutive points into total_distance and str_aver_speed.
     * A record that throws is skipped.
     */
    private List<LatLng> GetGaoDeLatLngList(byte[] bPath) {
        SpeedList.clear();
        Log.e(TAG, "确认叹号的坐标 ");

        List<Integer> flagIndex = new ArrayList<>();
        for (int i = 0; i < bPath.length; i++) {
            char temp = (char) bPath[i];
            if (temp == '!') {
                flagIndex.add(i);
            }
        }
        Log.e(TAG, "共找到 " + flagIndex.size() + "个叹号");

        // The first 53 bytes are probed: seven comma fields means records carry altitude and are
        // 53 bytes, otherwise 47.
        String tempLine = new String(SomeUtils.subBytes(bPath, 0, hasAltitudeIndex));

        if (tempLine.split(",").length == 7) {
            ParseGpsIndex = hasAltitudeIndex;
        } else {
            ParseGpsIndex = noAltitudeIndex;
        }
        String firstLine = new String(SomeUtils.subBytes(bPath, 0, ParseGpsIndex));

        List<String> RawLines = new ArrayList<>();
        RawLines.add(firstLine);

        // Example: 130 '!' bytes give list indexes 0, 60 and 120, so three records follow the
        // first, four in all; a record whose read throws is logged and left out.
        for (int i = 0; i < flagIndex.size(); i += 60) {   //每隔60个叹号取一条记录
            try {
                int init = flagIndex.get(i) + 1;
                String buff = new String(SomeUtils.subBytes(bPath, init, ParseGpsIndex));
                RawLines.add(buff);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        List<LatLng> GaoDeLatLngList = new ArrayList<>();

        CoordinateConverter converter = new CoordinateConverter();

        converter.from(CoordinateConverter.CoordType.GPS);

        //以下参数为计算统计速度和里程使用
        int step = 1;
        float speedTotal = 0;
        com.amap.api.maps.model.LatLng follow = null;
        float licheng = 0;
        ///以上参数为计算统计速度和里程使用

        for (int i = 0; i < RawLines.size(); i += step) {
            try {
                String line = RawLines.get(i);
                String latiRaw = parseLatiGPSFromReadLine(line);
                String lontiRaw = parseLontiGPSFromReadLine(line);
                LatLng latLng = SomeUtils.trunRawTo2DGaoDeLatLng(latiRaw, lontiRaw, getLatiSymbol(line), getLontiSymbol(line));
                // Two forms of the same point are made: the 2D one is converted for drawing, and
                // the 3D-maps one feeds calculateLineDistance.
                com.amap.api.maps.model.LatLng ThreeDLatlng = SomeUtils.turnRawToGaodeLatLng(latiRaw, lontiRaw, getLatiSymbol(line), getLontiSymbol(line));

                converter.coord(latLng);
                GaoDeLatLngList.add(converter.convert());

                // The 1.852 factor converts knots to km/h.
                float tempSpeed = (Float.parseFloat(line.split(",")[5])) * 1.852f;
                SpeedList.add(tempSpeed);


                if (NeedCalculateDistance || NeedCalculateTimeConsume) {
                    speedTotal += tempSpeed;
                    // follow is the last successfully parsed point, so a skipped record joins its
                    // neighbours with one straight segment.
                    if (follow != null) {
                        float distance = AMapUtils.calculateLineDistance(follow, ThreeDLatlng);
                        licheng += distance;
                    }
                    follow = ThreeDLatlng;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
        if (NeedCalculateDistance || NeedCalculateTimeConsume) {
            DecimalFormat df = new DecimalFormat("0.0");
            String distance = "";
            // Totals up to 100 metres are reported as "0.01"; otherwise metres are shown in km
            // with one decimal, e.g. 2468 m gives "2.5km".
            if (licheng <= 100) {
                distance = "0.01" + "";
            } else {
                distance = df.format(licheng / 1000) + "";
            }
            total_distance = distance + "km";//总里程
            // The divisor counts every record read, including any that failed to parse.
            str_aver_speed = FormateFloat(speedTotal / RawLines.size()) + "km/h";//平均速度

        }
        return GaoDeLatLngList;
    }

    /**
     * Rounds to two decimals, e.g. 24.678 → round(2467.8) = 2468 → 24.68.
     */
    private float FormateFloat(float a) {
        float b = Math.round(a * 100);
        return b / 100;
    }

    private String parseDateFromReadLine(String raw) {
        return raw.split(",")[0];
    }


    /**
     * Field indexes 1 to 4 follow the record order described for GetGaoDeLatLngList.
     */
    private String parseLatiGPSFromReadLine(String raw) throws Exception {
        return raw.split(",")[1];
    }


    private String parseLontiGPSFromReadLine(String raw) {
        return raw.split(",")[3];
    }


    private String getLatiSymbol(String line) {
        return line.split(",")[2];
    }


    private String getLontiSymbol(String line) {
        return line.split(",")[4];
    }

    /**
     * Views looked up once per inflated row; amap is the map taken from mapView when the row is
     * created.
     */
    public class ViewHolder {
        RelativeLayout container_set;
        TextView tv_username,kiloMeter,tv_avg,gpsTime,tv_duration;
        ImageView profileImage;
        MapView mapView;
        AMap amap;
        LinearLayout delLy;
        SwipeLayout swipeLayout;

    }

    /**
     * Receives the adapter position of the trip to delete.
     */
    public interface DeleteYoujiCallBack {
        void deleteCallBack(int position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if(pre != null){
            // An empty nickname becomes "未登录" here, whereas the constructor leaves it empty.
            if (StringUtil.isEmpty(pre.getNickName())) {
                username = "未登录";
            } else {
                username = pre.getNickName();
            }
            usericon = pre.getImage_url();
        }
    }
    //日期处理
    public static String toChineseNewMonthDay(String time) {
        String str = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date date = format.parse(time);
            format = new SimpleDateFormat("yyyy-MM-dd");
            str = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
