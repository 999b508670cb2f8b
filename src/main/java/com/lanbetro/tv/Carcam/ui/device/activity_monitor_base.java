/*
 * Shows an AMap 2D map with the device's own location, takes repeated location fixes, and turns
 * points into readable addresses by reverse geocoding. initData creates the MapView, and init
 * registers this activity as the map's LocationSource, so the map calls activate, which starts a
 * client that reports to onLocationChanged every 10 seconds. Both fixes and reverse-geocode
 * results store their text in the public field address and then post a "get_location_address"
 * event, so receivers read the field after the event. getAddress starts a reverse-geocode whose
 * callback moves the camera and marker and extends a green track through setLocationLine. The
 * activity lifecycle is forwarded to the MapView.
 */
package com.lanbetro.tv.Carcam.ui.device;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.AMapUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class activity_monitor_base extends BaseActivity implements LocationSource,AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener{

    private MapView mapView;
    /**
     * Obtained in init from the MapView; kept if already set.
     */
    public AMap aMap;

    /**
     * Compared with 0 in onLocationChanged and with 1 in activate: while it is 0, each good fix
     * moves the map's own-location dot and activate may build a client.
     */
    private int i = 0;
    private LatLonPoint latLonPoint = new LatLonPoint(22.613413561901897,113.80302509109464);

    /**
     * Latest address text, overwritten both by location fixes and by reverse-geocode results.
     */
    public String address;
    private String addressName;
    private GeocodeSearch geocoderSearch;
    /**
     * Last point of the drawn track; the next segment starts here.
     */
    private LatLng oldLatLng;
    /**
     * Stays true until the first non-null track point seeds oldLatLng; until then, location errors
     * are also shown as toasts.
     */
    private boolean isFirstLatLng;


    private Marker geoMarker;
    /**
     * Only this red marker is moved, by reverse-geocode results; the blue (hue 240) geoMarker
     * keeps its initial position here.
     */
    private Marker regeoMarker;

    /**
     * Set by activate and cleared by deactivate; onLocationChanged drops fixes while it is null.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_monitor_base);
    }

    @Override
    public void initData() {
        super.initData();
        mapView = findViewById(R.id.map);
        // The MapView must receive onCreate before init asks it for its map.
        mapView.onCreate(savedInstanceState);
        // Set before any point arrives, so the first point seeds the track instead of drawing a
        // segment.
        isFirstLatLng = true;
        init();
    }


    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();

        }
        // Registering the source before enabling my-location below lets the map call activate on
        // this activity.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置加载显示定位位置
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));//设置地图缩放级别

        geoMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)    //设置锚点
                .icon(BitmapDescriptorFactory
                        .defaultMarker(240.0f)));
        regeoMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)  //设置锚点
                .icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_RED)));


        geocoderSearch = new GeocodeSearch(this);
        // Reverse-geocode results come back to onRegeocodeSearched.
        geocoderSearch.setOnGeocodeSearchListener(this);

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location client and nulls it, so a later activate builds a fresh
        // one.
        deactivate();

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client is null here if deactivate already ran in onPause.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    private void setUpMap(LatLng oldData,LatLng newData) {
        // Each call adds one separate two-point green geodesic segment; segments accumulate on the
        // map.
        aMap.addPolyline(new PolylineOptions().
                add(oldData,newData).
                geodesic(true).color(Color.GREEN));
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A fix counts as success only with error code 0; other fixes go to the error branch.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                if (i == 0) {
                    mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                }
                Log.d("zwh", "定位成功" + amapLocation.getAddress());
                address = amapLocation.getAddress();

                // The event carries only a tag; receivers read the address field.
                EventBus.getDefault().post(new BusEvent("get_location_address"));

            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
                // Errors are toasted only before the first track point; later ones are only
                // logged.
                if (isFirstLatLng) {
                    Toast.makeText(this, errText, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示坐标系
        // The result arrives asynchronously in onRegeocodeSearched.
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 1000 is the AMap search success code; any other code is dropped without a message.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                LatLonPoint latLonPoint = result.getRegeocodeQuery().getPoint();
                // The suffix makes addressName non-empty whenever a formatted address exists.
                addressName = result.getRegeocodeAddress().getFormatAddress()
                        + "附近";
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLonPoint), 15));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
                if(addressName!=null && !StringUtil.isEmpty(addressName)){
                    // The track is extended and address replaced before the event is posted, so
                    // receivers see the new text.
                    setLocationLine(AMapUtil.convertToLatLng(latLonPoint));
                    address = addressName;
                    EventBus.getDefault().post(new BusEvent("get_location_address"));
                }
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    int index = 0;


    private String[] gps = new String[]{
            "22.509924,113.90154", "22.516335,113.90621", "22.512862,113.91081", "22.51146,113.91498",
            "22.510592,113.9577", "22.526751,113.96047", "22.525816,113.97211", "22.52655,113.99446",
            "22.527952,114.00021", "22.533494,114.01027", "22.533227,114.01947", "22.535697,114.03240",
            "22.53336,114.04196", "22.53543,114.08882", "22.540237,114.09155", "22.540905,114.09974",
            "22.541639,114.10355", "22.541772,114.11505", "22.540571,114.1180",
            "22.542039,114.12489", "22.543108,114.12827", "22.541238,114.1296", "22.548782,114.14257",
            "22.550184,114.1458", "22.559463,114.151", "22.558929,114.15745", "22.559796,114.16298",
            "22.564135,114.16887", "22.56567,114.17290", "22.565804,114.18404", "22.561065,114.19187",
            "22.560597,114.1966", "22.56854,114.224429"};

    Handler ghandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Trace: the first non-null point P sets oldLatLng = P and clears isFirstLatLng; P is then the
     * same reference, so nothing is drawn. A later Q draws P→Q and makes Q the start of the next
     * segment. The comparison is by reference, so an equal but distinct LatLng still draws a
     * zero-length segment; null points are ignored.
     */
    public void setLocationLine(LatLng newLatLng){
        if(isFirstLatLng && newLatLng!=null){
            oldLatLng  = newLatLng;
            isFirstLatLng = false;
        }
        if(oldLatLng != newLatLng){
            if(newLatLng != null){
                setUpMap(oldLatLng,newLatLng);
                oldLatLng = newLatLng;
            }

        }
    }


    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // A client is built only when none exists, so repeated activate calls do not start a
        // second one.
        if (mlocationClient == null) {
            if (i != 1) {//这里第一次进来i肯定不会等于1定位蓝点要出现
                mlocationClient = new AMapLocationClient(this);
                mLocationOption = new AMapLocationClientOption();
                //设置定位监听
                mlocationClient.setLocationListener(this);
                //设置定位参数
                mlocationClient.setLocationOption(mLocationOption);
                // Continuous fixes, GPS preferred, with a 10000 ms interval.
                mLocationOption.setOnceLocation(false);
                mLocationOption.setGpsFirst(true);
                mLocationOption.setInterval(10000);
                //启动定位
                mlocationClient.startLocation();
            }
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // The listener is cleared first, so fixes that still arrive are ignored; nulling the
        // client lets activate recreate it.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }
}
