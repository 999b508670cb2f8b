/*
 * Finds the phone's position once, marks it on the map and looks up its street address, and lets a
 * map tap replace that place. initData starts the location client; both a location result and a
 * tap go through selectPlace. selectPlace moves the single marker, stores gps, clears address and
 * starts an asynchronous reverse-geocode. onRegeocodeSearched fills address back in, and the
 * confirm button does nothing useful until it has. The map view's lifecycle is forwarded from the
 * activity's own callbacks, starting in initData.
 */
package com.lanbetro.tv.Carcam.ui.traffic;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;

/**
 * 违章地点：地图上显示手机当前的位置和地址，点地图可改选地点。
 * 带 "videourl" 启动时（违章视频的"上报"），确定后带 videourl、address、gps 进入 Traffic_Activity；
 * 否则（Traffic_Activity 的地点行，请求码 4）把 address、gps 作为结果返回。gps 为 "经度,纬度"。
 */
public class AddressMapActivity extends BaseActivity implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

    @BindView(id = R.id.titleTv)
    TextView title;
    @BindView(id = R.id.rightTvBtn)
    RelativeLayout rightTvBtn;
    @BindView(id = R.id.map)
    MapView mapView;
    @BindView(id = R.id.addressTv)
    TextView addressTv;

    private AMap aMap;
    private Marker marker;
    private AMapLocationClient locationClient;
    private GeocodeSearch geocoderSearch;
    /** 上报视频的本地路径；为 null 时本页只返回选中的地点 */
    private String videourl;
    private String address;
    private String gps;

    @Override
    public void setRootView() {
        setContentView(R.layout.address_map_activity);
    }

    @Override
    public void initData() {
        super.initData();
        // Whether this extra is present picks the confirm behaviour in onClick: start the report
        // screen, or return a result.
        videourl = getIntent().getStringExtra("videourl");
        title.setText("违章地点");
        rightTvBtn.setOnClickListener(this);

        // The map view is created here, before getMap is used; onResume, onPause,
        // onSaveInstanceState and onDestroy forward the rest of its lifecycle.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                selectPlace(latLng);
            }
        });

        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        // One fix only, with GPS preferred, so onLocationChanged normally runs once and later
        // moves come only from map taps.
        option.setOnceLocation(true);
        option.setGpsFirst(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    /** 定位结果：移到当前位置并取它的地址 */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null) {
            return;
        }
        // Error code 0 is the location client's success; any other code is shown as text, logged
        // and toasted, and leaves the marker and address unset.
        if (location.getErrorCode() == 0) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Zoom level 16 centred on the fix, before the marker and address lookup.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            selectPlace(latLng);
        } else {
            String errText = "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo();
            Log.e(TAG, errText);
            addressTv.setText(errText);
            Toast.makeText(this, errText, Toast.LENGTH_SHORT).show();
        }
    }

    /** 标出地点并查它的地址 */
    private void selectPlace(LatLng latLng) {
        // The first place creates the marker; every later place moves that same marker, so the map
        // never shows more than one.
        if (marker == null) {
            marker = aMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        } else {
            marker.setPosition(latLng);
        }
        // Longitude comes first here, the reverse of LatLng's order: latitude 39.9 and longitude
        // 116.4 give "116.4,39.9".
        gps = latLng.longitude + "," + latLng.latitude;
        // Clearing the address blocks confirm until the lookup for the new place answers, so gps
        // and address are not sent from two different places.
        address = null;
        addressTv.setText("正在获取地址...");
        // LatLonPoint takes latitude first; 200 is the search radius in metres around the point.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 1000 is the geocode search's success code; a reply without a formatted address counts as
        // a failure and leaves address null.
        if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null
                && result.getRegeocodeAddress().getFormatAddress() != null) {
            address = result.getRegeocodeAddress().getFormatAddress();
            addressTv.setText(address);
        } else {
            Log.e(TAG, "逆地理编码失败：" + rCode);
            addressTv.setText("获取地址失败，请点击地图重新选择");
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightTvBtn:
                // Null while a lookup is pending or after it failed; the user then has to wait or
                // tap the map again.
                if (address == null) {
                    Toast.makeText(this, "正在获取违章地点，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (videourl != null) {
                    Intent intent = new Intent(this, Traffic_Activity.class);
                    intent.putExtra("videourl", videourl);
                    intent.putExtra("address", address);
                    intent.putExtra("gps", gps);
                    startActivity(intent);
                } else {
                    Intent data = new Intent();
                    data.putExtra("address", address);
                    data.putExtra("gps", gps);
                    setResult(RESULT_OK, data);
                }
                // Both modes close this page, so returning from the report screen does not come
                // back here.
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The location client is released before the map view, and only then the activity itself.
        locationClient.onDestroy();
        mapView.onDestroy();
        super.onDestroy();
    }
}
