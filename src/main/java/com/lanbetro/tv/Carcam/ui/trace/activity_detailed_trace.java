/*
 * Shows one recorded trip in detail. It reads the trip's raw GPS record bytes from NotesDataHelper
 * using the dateRaw extra, then draws the route on an AMap view, fills a summary table and a speed
 * and altitude line chart, and shows the images taken during the trip as map markers and grid
 * thumbnails. onCreate builds the views, map and chart first, and then initData parses the bytes
 * on an RxJava io thread. GetGaoDeLatLngList splits the bytes into fixed-length comma-separated
 * records and passes them to ProcessData for the statistics and chart. It then converts sampled
 * points to AMap coordinates and starts a thread that asks AlbumMatchingDataHelper for images
 * between the first and last record times. Results reach the views on the main thread through
 * Handler messages, runOnUiThread and the subscriber's onCompleted.
 */
package com.lanbetro.tv.Carcam.ui.trace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.ImageSdBean;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.album.activity_gpuimage_filter_len;
import com.squareup.picasso.Picasso;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class activity_detailed_trace extends Activity {

    private final String TAG = "activity_detailed_trace";
    private TextView tv_averSpeed;
    private TextView table_plus_altitude, table_max_altitude;
    private SimpleDateFormat dateFormatInput, dateFormatOutput;
    /**
     * True while the image markers in markerList are on the map. ProcessImagesList sets it
     * whenever it adds a marker, and HideShowMarkers flips it on each tap.
     */
    private boolean MarkerShowing = false;
    private ImageView iv_showhide_images;
    /**
     * Icons for iv_showhide_images. Show_Index is displayed while the image markers are hidden,
     * and Hide_Index while they are shown.
     */
    private Drawable Show_Index, Hide_Index;
    private TextView total_time, start_time, complete_time, drivie_time, relax_time;
/**
 * Handler message codes
 * */

    private final int RefreshSlidePanelGridView = 8888;
    private final int RefreshTableLayout = 8889;
    private final int InvalidateChart = 7777;

    /**
     * Maps each summary TextView to its text. ProcessData fills it on the io thread, and the
     * RefreshTableLayout branch of the handler writes it into the views on the main thread.
     */
    private HashMap<TextView, String> tableHashMap;
    private List<String> imagesPathList;
    /**
     * Marker options are kept per image so HideShowMarkers can add the markers again after
     * removing them. markerList holds the live markers in the same order as imagesPathList.
     */
    private List<MarkerOptions> optionList;
    private List<Marker> markerList;
    /**
     * The route in AMap coordinates. It is assigned on the io thread inside initData and read by
     * GoDrawLineAndMarker after onCompleted.
     */
    private List<LatLng> LatLngList;
    private TextView table_licheng;
    ScrollView scrollview;
    private TextView table_average_speed, table_highest_speed;
    private LineChart mChart;
    private TracesImagesAdapter tracesImagesAdapter;
    /**
     * Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RefreshSlidePanelGridView:
                    if (tracesImagesAdapter != null)
                        tracesImagesAdapter.notifyDataSetChanged();
                    break;
                case RefreshTableLayout:
                    // Writes each TextView in tableHashMap with its stored text. Any view that
                    // ProcessData did not put in the map keeps its layout text.
                    Iterator<TextView> iterator = tableHashMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        TextView temp = iterator.next();
                        temp.setText(tableHashMap.get(temp));
                    }
                    break;
                case InvalidateChart:
                    if (mChart != null)
                        mChart.invalidate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化数据文件等
     */
    private NotesDataHelper notesDB;
    private AlbumMatchingDataHelper amdh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_trace);
        notesDB = new NotesDataHelper(this);
        amdh = new AlbumMatchingDataHelper(this);
        imagesPathList = new ArrayList<>();
        optionList = new ArrayList<>();
        markerList = new ArrayList<>();
        // dateFormatInput reads the 14-digit timestamps that begin each record and the dateRaw
        // extra. dateFormatOutput renders them for the table.
        dateFormatInput = new SimpleDateFormat("yyyyMMddHHmmss");
        dateFormatOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        tableHashMap = new HashMap<>();
        // Views, the map and the chart must exist before initData. Its callbacks write into the
        // text views and the chart and draw on aMap.
        initViews();
        initAmap(savedInstanceState);
        initLineChart();
        initData();
    }


    /**
     * 图表初始化
     */
    private void initLineChart() {
        // Speed goes on the left axis and altitude on the right (see getData). Dragging and
        // scaling are off so the whole trip stays in view, while touch itself stays enabled.
        mChart = findViewById(R.id.chart1);
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDescription("");
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);
        XAxis x = mChart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);//设置X轴刻度位置
        YAxis y = mChart.getAxisLeft();
        y.setLabelCount(6, false);
        y.setTextColor(Color.BLACK);
        y.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);//设置Y轴刻度位置
        y.setDrawGridLines(false);
        y.setAxisLineColor(Color.WHITE);
        y.setDrawZeroLine(false);//设置纵轴基准线和绘制数据界限的线
        y.setTextColor(getResources().getColor(R.color.youji_yellow));
        // The left axis starts at 0. ProcessData later sets its maximum to 5 above the top speed.
        y.setAxisMinValue(0f);
        // The right axis stays enabled because getData binds the altitude set to it.
        mChart.getAxisRight().setEnabled(true);
        mChart.getLegend().setEnabled(false);
        YAxis y_right = mChart.getAxisRight();
        y_right.setDrawZeroLine(false);
        y_right.setTextColor(getResources().getColor(R.color.youji_altitude_table));
        mChart.animateXY(2000, 2000);
        mChart.invalidate();
    }


    /**
     * Builds one entry per sample and uses the list position as the x index, so each entry lines
     * up with the label at the same position in xVals. The altitude set, bound to the right axis,
     * is included only when altitudeList has entries, and it goes into dataSets before the speed
     * set. Values are not drawn as text.
     */
    private LineData getData(List<String> xVals, List<Float> speedYVals, List<Float> altitudeList) {
        List<Entry> yVals = new ArrayList<Entry>();
        //添加速度数据
        int i;
        for (i = 0; i < speedYVals.size(); i++) {
            Entry entry = new Entry(speedYVals.get(i), i);
            yVals.add(entry);
        }
        //添加海拔数据
        List<Entry> yAltitudeVals = new ArrayList<Entry>();
        for (i = 0; i < altitudeList.size(); i++) {
            Entry entry = new Entry(altitudeList.get(i), i);
            yAltitudeVals.add(entry);
        }
        LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(true);//使用透明区域模式
        set1.setDrawCircles(false);//不绘制数据点的小圆圈
        set1.setLineWidth(1f);
        set1.setCircleRadius(4f);
        set1.setCircleColor(Color.WHITE);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(getResources().getColor(R.color.youji_yellow));
        set1.setFillColor(getResources().getColor(R.color.smooth_yel));
        set1.setFillAlpha(100);
        set1.setDrawHorizontalHighlightIndicator(false);
        // The fill extends down to the value -10, which is below the left axis minimum of 0 set in
        // initLineChart.
        set1.setFillFormatter(new FillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return -10;
            }
        });
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        if (altitudeList.size() > 0) {
            LineDataSet set2 = new LineDataSet(yAltitudeVals, "DataSet 2");
            set2.setDrawCubic(true);
            set2.setCubicIntensity(0.2f);
            set2.setDrawFilled(true);
            set2.setDrawCircles(false);
            set2.setLineWidth(1f);
            set2.setCircleRadius(4f);
            set2.setCircleColor(Color.WHITE);
            set2.setHighLightColor(Color.rgb(244, 117, 117));
            set2.setColor(getResources().getColor(R.color.youji_altitude_bianjixian));
            set2.setFillColor(getResources().getColor(R.color.youji_altitude_table));
            set2.setFillAlpha(100);
            set2.setDrawHorizontalHighlightIndicator(false);
            set2.setFillFormatter(new FillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return -10;
                }
            });
            set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
            dataSets.add(set2);
        }
        dataSets.add(set1);
        // xVals supplies one label per x index. ProcessData builds it with the same 60-record step
        // as the value lists, so the label count matches the speed count.
        LineData data = new LineData(xVals, dataSets);
        data.setValueTextSize(9f);
        data.setDrawValues(false);
        return data;
    }


    private void initViews() {
        scrollview = findViewById(R.id.scrollview);
        table_plus_altitude = findViewById(R.id.table_plus_altitude);
        table_max_altitude = findViewById(R.id.table_max_altitude);
        table_licheng = findViewById(R.id.table_licheng);
        tv_averSpeed = findViewById(R.id.tv_averSpeed);
        total_time = findViewById(R.id.total_time);
        start_time = findViewById(R.id.start_time);
        complete_time = findViewById(R.id.complete_time);
        drivie_time = findViewById(R.id.drivie_time);
        relax_time = findViewById(R.id.relax_time);
        table_average_speed = findViewById(R.id.table_average_speed);
        table_highest_speed = findViewById(R.id.table_highest_speed);
        //底部行车图片切换
        Show_Index = getResources().getDrawable(R.drawable.trace_show_images);
        Hide_Index = getResources().getDrawable(R.drawable.trace_hide_images);
        iv_showhide_images = findViewById(R.id.iv_showhide_images);
        GridView gv_photo_list = findViewById(R.id.gv_photo_list);
        tracesImagesAdapter = new TracesImagesAdapter();
        gv_photo_list.setAdapter(tracesImagesAdapter);
        gv_photo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes imagesPathList, which is also the list the adapter counts, so
                // the file path of the tapped thumbnail is passed on as the path extra.
                String path = imagesPathList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("path", path);
                Intent intent = new Intent();
                intent.setClass(activity_detailed_trace.this, activity_gpuimage_filter_len.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        final ImageView trails_indicator = findViewById(R.id.trails_indicator);
        final SlidingLayer mSlidingLayer = findViewById(R.id.mSlidingLayer);
        // The trails_indicator arrow changes to trail_down when the sliding layer starts opening
        // and to trail_up when it starts closing. The other callbacks only log or do nothing.
        mSlidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
            @Override
            public void onOpen() {
                Log.e(TAG, "onOpen");
                Picasso.with(activity_detailed_trace.this)
                        .load(R.drawable.trail_down)
                        .into(trails_indicator);
            }

            @Override
            public void onShowPreview() {
                Log.e(TAG, "onShowPreview");
            }

            @Override
            public void onClose() {
                Log.e(TAG, "onClose");
                Picasso.with(activity_detailed_trace.this)
                        .load(R.drawable.trail_up)
                        .into(trails_indicator);
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onPreviewShowed() {
                Log.e(TAG, "onPreviewShowed");
            }

            @Override
            public void onClosed() {

            }
        });


    }


    /**
     * Converts a yyyyMMddHHmmss string to yyyy-MM-dd HH:mm:ss using the two shared formats. A
     * string that does not parse makes parse throw, and the exception goes to the caller.
     */
    private String TurnTimeFormate(String raw) throws Exception {
// 转换
        Date date = dateFormatInput.parse(raw);
        return dateFormatOutput.format(date);
    }


    /**
     * Fills the header from the date, kiloMeters, spendRaw and dateRaw extras, then starts the
     * background parse. kiloMeters must be present and numeric because Float.parseFloat reads it
     * outside any try block.
     */
    private void initData() {
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_list_title = findViewById(R.id.tv_list_title);
        TextView tv_totalDistance = findViewById(R.id.tv_totalDistance);
        TextView tv_driveTime = findViewById(R.id.tv_driveTime);
        Bundle bundle = getIntent().getExtras();
        final String date = bundle.getString("date");
        String kiloMeters = bundle.getString("kiloMeters");
        String spendRaw = bundle.getString("spendRaw");
        final String dateRaw = bundle.getString("dateRaw");

        Log.d("dbg", "dateRaw=" + dateRaw);
        Log.d("dbg", "spendRaw=" + spendRaw);
        Log.d("dbg", "kiloMeters=" + kiloMeters);
        Log.d("dbg", "date=" + date);

        //spendRaw -----1h02min
        if (spendRaw != null) {
            Log.e(TAG, spendRaw);
            spendRaw = spendRaw.replaceAll("h", ":");
            spendRaw = spendRaw.replaceAll("min", "");
            if (spendRaw.length() <= 2) {
                tv_driveTime.setText("00:" + spendRaw);
            }
            if (spendRaw.length() == 4) {
                tv_driveTime.setText("0" + spendRaw);
            }
        } else {
            Log.e(TAG, "SPEND RAW IS NULL");
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        // Always two decimals with zeros kept, so 3.5 becomes 3.50. The same text goes to the
        // table and to the header.
        String zonglicheng = decimalFormat.format(Float.parseFloat(kiloMeters));//format 返回的是字符串
        table_licheng.setText(zonglicheng + "km");
        tv_totalDistance.setText(zonglicheng);
        tv_title.setText(date);
        // In a Chinese locale the first two dashes of the yyyy-MM-dd day are replaced by 年 and 月
        // before it fills the youji_title format. Other locales show the plain yyyy-MM-dd day. In
        // both branches a dateRaw that fails to parse leaves tv_list_title unchanged.
        if (SomeUtils.isZh(this)) {
            try {
                String day;
                SimpleDateFormat simpleDateFormatTemp = new SimpleDateFormat("yyyy-MM-dd");
                day = simpleDateFormatTemp.format(dateFormatInput.parse(dateRaw));
                day = day.replaceFirst("-", "年");
                day = day.replaceFirst("-", "月");
                tv_list_title.setText(String.format(getString(R.string.youji_title), day));
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
        } else {
            try {
                String day;
                SimpleDateFormat simpleDateFormatTemp = new SimpleDateFormat("yyyy-MM-dd");
                day = simpleDateFormatTemp.format(dateFormatInput.parse(dateRaw));
                tv_list_title.setText(day);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
        }
//      ------------------------ Deal With Data-------------------------------------------
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                byte[] bPath = notesDB.getBytePathByDateRaw(dateRaw);
                Log.d("dbg", "这里能取出bPath吗？=" + new String(bPath));
                // LatLngList is set before onCompleted is signalled, so the route is ready when
                // drawing starts. This call also starts the summary, chart and image work.
                LatLngList = GetGaoDeLatLngList(bPath);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                GoDrawLineAndMarker();
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(Object o) {

            }
        });
    }


    /**
     * Caches the thumbnail ImageView on a recycled row so getView does not have to look it up
     * again.
     */
    static class TraceImageViewHolder {
        ImageView iv_trace;
    }

    /**
     * Backed directly by imagesPathList. getItem returns null and getItemId returns 0, because
     * item clicks are resolved by position in initViews.
     */
    private class TracesImagesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imagesPathList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            TraceImageViewHolder holder;
            if (view == null) {
                view = View.inflate(activity_detailed_trace.this, R.layout.item_trace_image, null);
                ImageView iv = view.findViewById(R.id.iv_trace_image);
                holder = new TraceImageViewHolder();
                holder.iv_trace = iv;
                view.setTag(holder);
            } else {
                holder = (TraceImageViewHolder) view.getTag();
            }
            // Every call loads the thumbnail again from its file path, scaled to 100x100, so a
            // recycled view is pointed at the image for the new position.
            Picasso.with(activity_detailed_trace.this)
                    .load("file://" + imagesPathList.get(position))
                    .resize(100, 100)
                    .into(holder.iv_trace);
            return view;
        }
    }

    private AMap aMap;
    private MapView amapView;

    /**
     * amapView.onCreate must receive the saved state before getMap is called. aMap is fetched only
     * while it is still null.
     */
    private void initAmap(Bundle savedInstanceState) {
        amapView = findViewById(R.id.AMap_trace);
        amapView.onCreate(savedInstanceState);// 此方法必须重写
        if (aMap == null) {
            aMap = amapView.getMap();
        }
        //隐藏缩放按钮
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                //用于控制地图的拖动事件和ScrollView的滑动事件的冲突
                scrollview.requestDisallowInterceptTouchEvent(true);
            }
        });
    }

    /**
     * MapView follows the activity lifecycle: onResume, onPause, onSaveInstanceState and onDestroy
     * each forward to amapView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        amapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        amapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        amapView.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        amapView.onDestroy();
    }

    /**
     * Layout click handler that closes this screen.
     */
    public void back(View v) {
        finish();
    }

    /**
     * Toggles the image markers. Hiding removes each live marker but keeps optionList, so showing
     * them again rebuilds markerList from the same options in the same order. The route line and
     * the start and end markers are separate and stay in place.
     */
    public void HideShowMarkers(View v) {
        if (MarkerShowing) {
            for (Marker marker : markerList) {
                marker.remove();
            }
            iv_showhide_images.setImageDrawable(Show_Index);
            MarkerShowing = false;
        } else {
            markerList.clear();
            for (MarkerOptions option : optionList) {
                Marker marker = aMap.addMarker(option);
                markerList.add(marker);
            }
            iv_showhide_images.setImageDrawable(Hide_Index);
            MarkerShowing = true;
        }
    }

    /**
     * 画线和mark
     */
    private void GoDrawLineAndMarker() {
        // Runs on the main thread from onCompleted. With no points nothing is drawn. With one
        // point the start and end markers share a position. The camera fits the bounds of all
        // points with a padding of 15.
        Log.e(TAG, "GoDrawLineAndMarker");
        if (LatLngList.size() >= 1) {
            PolylineOptions PolyLineOptions = new PolylineOptions();
            PolyLineOptions.color(getResources().getColor(R.color.red));
            PolyLineOptions.width(10f);
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (LatLng latLng : LatLngList) {
                PolyLineOptions.add(latLng);
                builder.include(latLng);
            }
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 15));
            PolyLineOptions.zIndex(4.f);
            aMap.addPolyline(PolyLineOptions);
            aMap.addMarker(new MarkerOptions()
                    .position(LatLngList.get(0))
                    .draggable(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.geostartpoint)));
            aMap.addMarker(new MarkerOptions()
                    .position(LatLngList.get(LatLngList.size() - 1))
                    .draggable(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.geocompletepoint)));
        }
    }

    /**
     * Fixed record lengths in bytes: 47 without an altitude field and 53 with one. ParseGpsIndex
     * holds the length chosen by GetGaoDeLatLngList and defaults to the shorter one.
     */
    final int noAltitudeIndex = 47;
    final int hasAltitudeIndex = 53;
    int ParseGpsIndex = noAltitudeIndex;

    /**
     * 传入整张表的Path字节,返回高德LatLng集合
     * 处理完毕之后顺带着匹配出对应时间段内的图片
     *
     * @param bPath
     */
    final private List<LatLng> GetGaoDeLatLngList(byte[] bPath) {
        // Runs on the io thread. Each byte with value 33 is taken as a separator, and the byte
        // after it starts a record. Bytes are cast to char one at a time, so only their raw values
        // matter here.
        Log.e(TAG, "确认叹号的坐标 ");
        char[] chars = new char[bPath.length];
        List<Integer> flagIndex = new ArrayList<>();
        for (int i = 0; i < bPath.length; i++) {
            chars[i] = (char) bPath[i];
            if (chars[i] == 33) {
                flagIndex.add(i);
            }
        }
        Log.e(TAG, "共找到 " + flagIndex.size() + "个叹号");
        /**
         * 确认每行的长度（是否包含海拔）
         */
        byte[] tempByte = SomeUtils.subBytes(bPath, 0, hasAltitudeIndex);
        String tempLine = new String(tempByte);
        String tempString = tempLine.substring(tempLine.indexOf("2"));
        String[] parts = tempString.split(",");
        if (parts.length == 7)
            ParseGpsIndex = hasAltitudeIndex;
        else
            ParseGpsIndex = noAltitudeIndex;

        // The first record has no separator before it, so it is taken from byte 0 and trimmed to
        // begin at the first 2. Each later record is sliced at the fixed length from just after
        // its separator. A slice that fails is logged and skipped.
        byte[] firstBytes = SomeUtils.subBytes(bPath, 0, ParseGpsIndex);
        String firstLine = new String(firstBytes);
        firstLine = firstLine.substring(firstLine.indexOf("2"));
        List<String> RawLines = new ArrayList<>();
        RawLines.add(firstLine);
        for (int i = 0; i < flagIndex.size(); i++) {
            byte[] buffByte = null;
            try {
                int init = flagIndex.get(i) + 1;
                buffByte = SomeUtils.subBytes(bPath, init, ParseGpsIndex);
                String buff = new String(buffByte);
                RawLines.add(buff);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }


        }
        /**在这里还要处理一下总览数据**/
        ProcessData(RawLines);

        List<LatLng> GaoDeLatLngList = new ArrayList<>();
        CoordinateConverter converter = new CoordinateConverter(this);
        converter.from(CoordinateConverter.CoordType.GPS);
        // Limits the route to about 1000 points. Above 1000 records, step = size / 1000 + 1, so
        // 2500 records give step 3 and 834 points. The first record is always visited, but the
        // last only when its index falls on the step.
        int step = 1;
        final int PointMaxNumber = 1000;
        if (RawLines.size() > PointMaxNumber) {
            step = RawLines.size() / PointMaxNumber + 1;
        }
        for (int i = 0; i < RawLines.size(); i += step) {
            try {
                String s = RawLines.get(i);
                String latiRaw = parseLatiGPSFromReadLine(s);
                String lontiRaw = parseLontiGPSFromReadLine(s);
                // turnRawToGaodeLatLng makes a LatLng from the raw latitude and longitude with
                // their symbols. The converter, set once to GPS input and reused, turns it into
                // AMap coordinates. A record that fails to parse or convert is left out of the
                // route.
                LatLng latLng = SomeUtils.turnRawToGaodeLatLng(latiRaw, lontiRaw
                        , getLatiSymbol(s),
                        getLontiSymbol(s));
                converter.coord(latLng);
                GaoDeLatLngList.add(converter.convert());
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        // The start and end times are field 0 of the first and last records. The image query uses
        // them as its range.
        final String startTime = parseDateFromReadLine(RawLines.get(0));
        final String completeTime = parseDateFromReadLine(RawLines.get(RawLines.size() - 1));
        Log.e(TAG, "起点终点时间是 ： " + startTime + " : " + completeTime);
        /**解析图片列表**/
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                /**先从数据库获取照片列表**/
                final List<ImageSdBean> list = amdh.getImagesInByDate(startTime, completeTime);
                Log.e(TAG, "获取到图片列表 : " + list.size());
                // The grid's list and the map's markers belong to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProcessImagesList(list);
                    }
                });
            }
        };
        thread.start();

        return GaoDeLatLngList;
    }

    /**
     * 从列表中得到数据
     */
    private void ProcessData(List<String> RawLines) {
        // Runs on the io thread and treats each record as one second. Any exception outside the
        // altitude blocks ends the method, and the table refresh and the chart are then skipped.
        // Examples are a record with fewer than six fields, or a first or last record that does
        // not start with a timestamp.
        try {
            tableHashMap.clear();
            Log.e(TAG, "共发现" + RawLines.size() + "行数据");
            Date date = new Date();
            date.setTime(RawLines.size() * 1000);

            // The total time is the record count read as seconds, so 3725 records give 01:02:05.
            tableHashMap.put(total_time, SecondsToDuration(RawLines.size()));
            // DateFormat.parse reads the leading yyyyMMddHHmmss digits and ignores the rest of the
            // record.
            Date startDate = dateFormatInput.parse(RawLines.get(0));
            String str_start_time = dateFormatOutput.format(startDate);
            Date completeDate = dateFormatInput.parse(RawLines.get(RawLines.size() - 1));
            String str_complete_time = dateFormatOutput.format(completeDate);
            /**获取图表要求的数据**/
            List<String> xVals = new ArrayList<>();
            int i = 0;
            // Chart points are taken every 60 records. With 150 records the samples are at indexes
            // 0, 60 and 120, labelled 00:00:01, 00:01:01 and 00:02:01.
            int sample = 60;
            List<Float> speedList = new ArrayList<>();
            List<Float> altitudeList = new ArrayList<>();
            for (i = 0; i < RawLines.size(); i += sample) {
                String item = RawLines.get(i);
                xVals.add(SecondsToDuration(i + 1));
                String[] items = item.split(",");
                String speed = items[5];
                float tempSpeed = Float.parseFloat(speed);
                // The speed field is scaled by 1.852 before it is charted and labelled as km/h.
                speedList.add(tempSpeed * 1.852f);
                // A record without a parsable seventh field adds no altitude point, so
                // altitudeList can be shorter than speedList or empty. When it is empty, getData
                // leaves out the altitude line.
                try {
                    String altitude = items[6];
                    float tempAltitude = Float.parseFloat(altitude);
                    altitudeList.add(tempAltitude);
                } catch (Exception e) {
                    Log.e(TAG, "计算海拔的纵坐标");
                }
            }
            float speedTotal = 0.f;
            float MaxSpeed = 0.f;

            int Relax = 0;
            int Drive = 0;
            /**海拔数据**/
            float PreAltitude = -1.f;
            float PlusAltitude = 0.f;
            float MaxAltitude = 0.f;

            for (String item : RawLines) {
                String[] items = item.split(",");
                String speed = items[5];
                float tempSpeed = Float.parseFloat(speed);
                tempSpeed = tempSpeed * 1.852f;
                speedTotal = speedTotal + tempSpeed;
                if (!(MaxSpeed > tempSpeed))
                    MaxSpeed = tempSpeed;
                // Relax counts records whose raw speed text begins with 0, such as 0.00 or 0.5.
                // All others count toward drive time, at one second per record.
                if (speed.startsWith("0"))
                    Relax++;
                else
                    Drive++;
                try {
                    /**海拔内容**/
                    String altitude = items[6];
                    float tempAltitude = Float.parseFloat(altitude);
                    // MaxAltitude starts at 0, so the reported maximum is never below 0.
                    if (!(MaxAltitude > tempAltitude))
                        MaxAltitude = tempAltitude;
                    // A PreAltitude of -1 means no earlier altitude has been read. The climb adds
                    // only rises between consecutive readings, so 100, 105, 103, 110 gives 5 + 7 =
                    // 12 m.
                    if (PreAltitude != -1.f) {
                        if (PreAltitude < tempAltitude)
                            PlusAltitude = PlusAltitude + (tempAltitude - PreAltitude);
                    }
                    PreAltitude = tempAltitude;
                } catch (Exception e) {
                    Log.e(TAG, "海拔数据有误 : " + e.toString());
                }


            }
            String str_relax_time = SecondsToDuration(Relax);
            String str_drive_time = SecondsToDuration(Drive);
            // The average is the mean of all per-record speeds rather than distance over time,
            // rounded by FormateFloat.
            String str_aver_speed = String.valueOf(FormateFloat(speedTotal / RawLines.size()));
            String str_max_speed = String.valueOf(FormateFloat(MaxSpeed)) + "km/h";
            String str_plus_altitude = String.valueOf(FormateFloat(PlusAltitude)) + "m";
            String str_max_altitude = String.valueOf(FormateFloat(MaxAltitude)) + "m";
            this.tableHashMap.put(start_time, str_start_time);
            this.tableHashMap.put(complete_time, str_complete_time);
            this.tableHashMap.put(relax_time, str_relax_time);
            this.tableHashMap.put(drivie_time, str_drive_time);
            this.tableHashMap.put(table_average_speed, str_aver_speed + "km/h");
            this.tableHashMap.put(table_highest_speed, str_max_speed);
            this.tableHashMap.put(tv_averSpeed, str_aver_speed);
            this.tableHashMap.put(table_max_altitude, str_max_altitude);
            this.tableHashMap.put(table_plus_altitude, str_plus_altitude);
            // The RefreshTableLayout branch applies the map to the TextViews on the main thread.
            handler.sendEmptyMessage(RefreshTableLayout);

            /**图表设定**/
            final float maxSpeed = MaxSpeed;
            final float maxAltitude = MaxAltitude;
            /**图表数据**/
            final LineData lineData = getData(xVals, speedList, altitudeList);
            // The chart is a view, so it is set on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both axes get 5 of headroom above the observed maximum, so a top speed of
                    // 62.4 gives a left axis maximum of 67.4.
                    mChart.getAxisLeft().setAxisMaxValue(5.f + maxSpeed);
                    mChart.getAxisRight().setAxisMaxValue(5 + maxAltitude);
                    mChart.setData(lineData);
                }
            });
            handler.sendEmptyMessage(InvalidateChart);
        } catch (Exception e) {
            Log.e(TAG, "图表ProcessData" + e.toString());
        }

    }

    /**
     * Field positions used for both trip records and image GPS text: 0 time, 1 latitude, 2
     * latitude symbol, 3 longitude, 4 longitude symbol. Each helper splits the whole line again,
     * and a line with too few fields throws ArrayIndexOutOfBoundsException.
     */
    private String parseDateFromReadLine(String raw) {
        String[] items = raw.split(",");
        return items[0];
    }

    private String parseLatiGPSFromReadLine(String raw) throws Exception {
        String[] items = raw.split(",");
        return items[1];
    }

    private String parseLontiGPSFromReadLine(String raw) {
        String[] items = raw.split(",");
        return items[3];
    }

    private String getLatiSymbol(String line) {
        String[] items = line.split(",");
        return items[2];
    }

    private String getLontiSymbol(String line) {
        String[] items = line.split(",");
        return items[4];
    }


    /**
     * 处理 图像信息 放到 markerList 和 pathList 里面 并且画出来
     * 解析图片列表放到集合的时候 ，同时进行画点操作，最后刷新一下适配器
     *
     * @param list
     */
    private void ProcessImagesList(List<ImageSdBean> list) {
        // Runs on the main thread through runOnUiThread. The three lists are cleared first so they
        // stay aligned with the new result. Each image that yields GPS text and a marker adds to
        // imagesPathList, optionList and markerList in the same order.
        imagesPathList.clear();
        optionList.clear();
        markerList.clear();
        CoordinateConverter converter = new CoordinateConverter(this);
        converter.from(CoordinateConverter.CoordType.GPS);
        for (ImageSdBean bean : list) {
            try {
                //提取gps
                String gpsRaw = extractGpsFromFile(bean.getPath());
                String latiRaw = parseLatiGPSFromReadLine(gpsRaw);
                String loRaw = parseLontiGPSFromReadLine(gpsRaw);
                converter.coord(SomeUtils.turnRawToGaodeLatLng(latiRaw, loRaw, getLatiSymbol(gpsRaw), getLontiSymbol(gpsRaw)));
                LatLng latLng = converter.convert();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                //数值越大，图片像素越低
                opts.inSampleSize = 20;
                //为位图设置5K的缓存
                opts.inTempStorage = new byte[5 * 1024];
                // This bitmap serves only as the marker icon. The grid loads its own thumbnail
                // through Picasso.
                Bitmap bitMap = BitmapFactory.decodeFile(bean.getPath(), opts);
                imagesPathList.add(bean.getPath());
                MarkerOptions option = new MarkerOptions()
                        .position(latLng)
                        .draggable(false)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitMap));
                Marker marker = aMap.addMarker(option);
                optionList.add(option);
                markerList.add(marker);
                // Once any marker is added, the next HideShowMarkers tap hides the markers.
                MarkerShowing = true;
                /**刷新**/


                handler.sendEmptyMessage(RefreshSlidePanelGridView);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        }
        Log.e(TAG, "图片列表处理完毕");
        // The final refresh also runs when the list is empty, so a grid holding old items is
        // cleared.
        handler.sendEmptyMessage(RefreshSlidePanelGridView);
    }

    /**
     * 从图片文件里面读取gps数据
     *
     * @param path
     * @return
     */
    private String extractGpsFromFile(String path) {
        // Scans the file for the byte 255 followed by 239, moving forward one byte at a time. The
        // two bytes after that marker are added together and reduced by 2 to size the buffer, so 0
        // and 60 give 58 bytes, which are read and returned as text. A sum below 2 throws inside
        // the try and null is returned. Without a marker the scan stops at end of file and returns
        // null.
        String gps = null;
        File file = new File(path);
        if (!file.exists()) {
            return gps;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            int first = inputStream.read();
            boolean keepaddinput = true;
            while (keepaddinput) {
                int second = inputStream.read();
                if (first == 255 && second == 239) {
                    //0xFF 0xEF 标记之后，接下来两个字节表示gps数据的长度
                    int first2 = inputStream.read();
                    int second2 = inputStream.read();
                    byte[] buff = new byte[first2 + second2 - 2];
                    inputStream.read(buff);
                    gps = new String(buff);
                    keepaddinput = false;
                }
                first = second;

                if (second == -1) {
                    //读到结尾
                    keepaddinput = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.e(TAG, "字节流读取完毕");
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
        return gps;
    }

    /**
     * Formats whole seconds as HH:mm:ss with each part padded to two digits, so 3725 gives
     * 01:02:05. Hours of 100 or more print all their digits.
     */
    private String SecondsToDuration(int seconds) {
        long nh = 3600;// 1小时的秒数
        long nm = 60;// 1分钟的秒数
        long hour = seconds / nh;
        long min = (seconds % nh) / nm;
        long sec = (seconds % nh) % nm;
        String str_hour = String.valueOf(hour);
        String str_min = String.valueOf(min);
        String str_sec = String.valueOf(sec);
        if (hour < 10 && hour > 0)
            str_hour = "0" + hour;
        else if (hour == 0)
            str_hour = "00";
        if (min < 10 && min > 0)
            str_min = "0" + min;
        else if (min == 0)
            str_min = "00";
        if (sec < 10 && sec > 0)
            str_sec = "0" + sec;
        else if (sec == 0)
            str_sec = "00";

        return str_hour + ":" + str_min + ":" + str_sec;
    }

    /**
     * Rounds to two decimals by multiplying by 100, rounding and dividing back, so 3.14159 gives
     * 3.14. The result is a float, so printing it drops trailing zeros: 3.5, not 3.50.
     */
    private float FormateFloat(float a) {
        return (float) Math.round(a * 100) / 100;
    }

    /**
     * True while container_map is at its taller height.
     */
    private boolean mapBigger = false;

    /**
     * Toggles container_map between heights of 500 and 225, each passed through
     * DensityUtil.dip2px, and flips mapBigger after every tap.
     */
    public void OpenHideMap(View view) {
        if (!mapBigger) {
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(this, 500));
            RelativeLayout container_map = findViewById(R.id.container_map);
            container_map.setLayoutParams(params1);
        } else {
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(this, 225));
            RelativeLayout container_map = findViewById(R.id.container_map);
            container_map.setLayoutParams(params1);
        }
        mapBigger = !mapBigger;
    }
}
