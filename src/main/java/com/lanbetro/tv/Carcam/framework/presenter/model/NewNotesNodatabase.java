/*
 * Holds one trip record: raw route bytes, start and completion GPS strings with hemisphere
 * letters, resolved addresses and cities, times, and a derived distance. The route bytes are cut
 * at '!' markers into comma-separated records, converted from GPS to AMap coordinates and cached
 * in GaodeLatLngList. The two distance methods total sampled segment lengths on an IO thread and
 * report the result through CallBackDistance. goGaoDeCode reverse-geocodes each unresolved end,
 * through AMap where AMap has data and through the Google geocoding JSON API elsewhere, and
 * reports each end separately through CallBackGeoDecodeResult. Callers set bPath and the matching
 * callback first, and set the GPS strings before geocoding.
 */
package com.lanbetro.tv.Carcam.framework.presenter.model;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class NewNotesNodatabase {
    private final String TAG = "NewNotesNodatabase";
    private boolean TimeContained = false;
    private boolean DistanceContained = false;

    private String TimeConsumeSeconds;
    private String SpendRaw;
    private String StartLatiSymbol;
    private String StartLontiSymbol;
    private String CompleteLatiSymbol;
    private String CompleteLontiSymbol;
    private LatLng GaodeStartLatlng;
    private LatLng GaodeCompleteLatlng;
    /**
     * Lazily filled cache of converted route points; null means not built yet, and both distance
     * methods build it from bPath only in that case. A list set through the setter is used as
     * given.
     */
    public List<LatLng> GaodeLatLngList;
    private String belongFile;
    private int fileIndex;
    private String startTime;
    private String completeTime;
    private String startPosition;
    private String completePosition;
    private String startLantiGPS;
    private String startLontiGPS;
    private String completeLantiGPS;
    private String completeLontiGPS;
    private String dateRaw;
    private String StartCity;
    private String CompleteCity;

    /**
     * Raw route bytes scanned by GetGaoDeLatLngList; must be set before a distance method runs
     * while GaodeLatLngList is still null.
     */
    private byte[] bPath;
    private String path;
    private String date; // 时间
    private String duration;// 耗时
    private String spend; // 时速
    private String distance; // 距离
    /**
     * Both callbacks are invoked directly without a null check, so each must be set before
     * goGaoDeCode or a distance method is started.
     */
    private CallBackGeoDecodeResult callBackGeoDecodeResult;
    private CallBackDistance callBackDistance;

    /**
     * Receives the formatted kilometre string computed by the distance methods, called on the IO
     * thread the work ran on.
     */
    public interface CallBackDistance {
        void getDistance(String distance);
    }

    public void setTimeContained(boolean timeContained) {
        TimeContained = timeContained;
    }

    public void setDistanceContained(boolean distanceContained) {
        DistanceContained = distanceContained;
    }

    public boolean isTimeContained() {
        return TimeContained;
    }

    public boolean isDistanceContained() {
        return DistanceContained;
    }

    public void setTimeConsumeSeconds(String timeConsumeSeconds) {
        TimeConsumeSeconds = timeConsumeSeconds;
    }

    public String getTimeConsumeSeconds() {
        return TimeConsumeSeconds;
    }

    public void setSpendRaw(String spendRaw) {
        SpendRaw = spendRaw;
    }

    public String getSpendRaw() {
        return SpendRaw;
    }

    public void setStartLatiSymbol(String startLatiSymbol) {
        StartLatiSymbol = startLatiSymbol;
    }

    public void setStartLontiSymbol(String startLontiSymbol) {
        StartLontiSymbol = startLontiSymbol;
    }

    public void setCompleteLatiSymbol(String completeLatiSymbol) {
        CompleteLatiSymbol = completeLatiSymbol;
    }

    public void setCompleteLontiSymbol(String completeLontiSymbol) {
        CompleteLontiSymbol = completeLontiSymbol;
    }

    public String getStartLatiSymbol() {
        return StartLatiSymbol;
    }

    public String getStartLontiSymbol() {
        return StartLontiSymbol;
    }

    public String getCompleteLatiSymbol() {
        return CompleteLatiSymbol;
    }

    public String getCompleteLontiSymbol() {
        return CompleteLontiSymbol;
    }

    public void setGaodeStartLatlng(LatLng gaodeStartLatlng) {
        GaodeStartLatlng = gaodeStartLatlng;
    }

    public void setGaodeCompleteLatlng(LatLng gaodeCompleteLatlng) {
        GaodeCompleteLatlng = gaodeCompleteLatlng;
    }

    public LatLng getGaodeStartLatlng() {
        return GaodeStartLatlng;
    }

    public LatLng getGaodeCompleteLatlng() {
        return GaodeCompleteLatlng;
    }

    public void setGaodeLatLngList(List<LatLng> gaodeLatLngList) {
        GaodeLatLngList = gaodeLatLngList;
    }

    public List<LatLng> getGaodeLatLngList() {
        return GaodeLatLngList;
    }

    public void setStartCity(String startCity) {
        StartCity = startCity;
    }

    public void setCompleteCity(String completeCity) {
        CompleteCity = completeCity;
    }

    public String getStartCity() {
        return StartCity;
    }

    public String getCompleteCity() {
        return CompleteCity;
    }

    public String getDateRaw() {
        return dateRaw;
    }

    public void setDateRaw(String dateRaw) {
        this.dateRaw = dateRaw;
    }

    public byte[] getbPath() {
        return bPath;
    }

    public void setbPath(byte[] bPath) {
        this.bPath = bPath;
    }

    public NewNotesNodatabase() {
    }

    public NewNotesNodatabase(String belongFile) {
        this.belongFile = belongFile;
    }

    public String getSpend() {
        return spend;
    }

    public void setSpend(String spend) {
        this.spend = spend;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getStartLantiGPS() {
        return startLantiGPS;
    }

    public void setStartLantiGPS(String startLantiGPS) {
        this.startLantiGPS = startLantiGPS;
    }

    public String getStartLontiGPS() {
        return startLontiGPS;
    }

    public void setStartLontiGPS(String startLontiGPS) {
        this.startLontiGPS = startLontiGPS;
    }

    public String getCompleteLantiGPS() {
        return completeLantiGPS;
    }

    public void setCompleteLantiGPS(String completeLantiGPS) {
        this.completeLantiGPS = completeLantiGPS;
    }

    public String getCompleteLontiGPS() {
        return completeLontiGPS;
    }

    public void setCompleteLontiGPS(String completeLontiGPS) {
        this.completeLontiGPS = completeLontiGPS;
    }

    public String getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(String startPosition) {
        this.startPosition = startPosition;
    }

    public String getCompletePosition() {
        return completePosition;
    }

    public void setCompletePosition(String completePosition) {
        this.completePosition = completePosition;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public String getBelongFile() {
        return belongFile;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public void setCallBackDistance(CallBackDistance callBackDistance) {
        this.callBackDistance = callBackDistance;
    }

    /**
     * 根据文件中解析出每行航迹数据得到高德LatLng列表,该函数将被多处使用,不抛异常,有异常打印跳过就好
     */
    private List<LatLng> GetGaoDeLatLngList(Context ctx, byte[] bPath) {
        Log.e(TAG, "确认叹号的坐标 ");
        // Records the offset of every '!' byte; each one marks where a route record begins, one
        // byte after the marker.
        List<Integer> flagIndex = new ArrayList<>();
        for (int i = 0; i < bPath.length; i++) {
            char toCharFromByte = (char) bPath[i];
            if (toCharFromByte == '!') {
                flagIndex.add(i);
            }
        }
        Log.e(TAG, "共找到 " + flagIndex.size() + "个叹号");
        // The first record has no leading marker, so it is taken as the 14 bytes from offset 0 and
        // placed first in the list.
        String firstLine = new String(SomeUtils.subBytes(bPath, 0, 14));
        List<String> RawLines = new ArrayList<>();
        RawLines.add(firstLine);
        for (int i = 0; i < flagIndex.size(); i++) {
            try {
                // Each marked record is read as 41 bytes starting right after its '!'; any
                // exception from subBytes is logged and only that record is skipped, so later
                // records are still read.
                int init = flagIndex.get(i) + 1;
                String buff = new String(SomeUtils.subBytes(bPath, init, 41));
                RawLines.add(buff);
            } catch (Exception e2) {
                Log.e(TAG, e2.toString());
            }
        }
        List<LatLng> GaoDeLatLngList = new ArrayList<>();
        // One converter is set to the GPS source type once and then reused; for each point, coord
        // must be called before convert, so the loop keeps that order.
        CoordinateConverter converter = new CoordinateConverter(ctx);
        converter.from(CoordinateConverter.CoordType.GPS);
        // Field layout per record: index 1 latitude, 2 its hemisphere letter, 3 longitude, 4 its
        // hemisphere letter; a record such as "a,b,N,c,E" splits into exactly those slots. A
        // record with fewer than five fields, or one that fails conversion, is printed and
        // dropped, so the result can be shorter than RawLines or empty.
        for (String line : RawLines)
            try {
                String latiRaw = parseLatiGPSFromReadLine(line);
                String lontiRaw = parseLontiGPSFromReadLine(line);
                LatLng latLng = SomeUtils.turnRawToGaodeLatLng(latiRaw, lontiRaw, getLatiSymbol(line), getLontiSymbol(line));
                converter.coord(latLng);
                GaoDeLatLngList.add(converter.convert());
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        return GaoDeLatLngList;
    }

    /**
     * 获取行中第3个字段,表示 南北
     */
    private String getLatiSymbol(String line) {
        // With fewer than three comma-separated fields this throws ArrayIndexOutOfBoundsException,
        // which the caller's loop catches.
        return line.split(",")[2];
    }

    /**
     * 获取行中第5个字段,表示 东西
     */
    private String getLontiSymbol(String line) {
        // Needs at least five fields; otherwise it throws and the caller drops the record.
        return line.split(",")[4];
    }

    /**
     * 从解析出的每行中得到纬度GPS(未符号化)
     *
     * @return 纬度GPS(未符号化)
     */
    private String parseLatiGPSFromReadLine(String raw) throws Exception {
        // The value is returned as raw text; SomeUtils.turnRawToGaodeLatLng applies the hemisphere
        // letter and does the conversion.
        return raw.split(",")[1];
    }

    /**
     * 从解析出的每行中得到经度GPS(未符号化)
     */
    private String parseLontiGPSFromReadLine(String raw) {
        // Returns the slot between the latitude hemisphere letter and the longitude hemisphere
        // letter.
        return raw.split(",")[3];
    }

    /**
     * 高德2D 计算航程
     */
    public void goGaode2DCalDistance(final Context ctx) {
        // Work is subscribed on Schedulers.io with no observeOn, so both the list build and the
        // CallBackDistance call happen on an IO thread, not the caller's.
        Observable.create(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // The list is built only once per object; later calls, including from
                // goGaodeCalDistance, reuse the cached points.
                if (getGaodeLatLngList() == null) {
                    setGaodeLatLngList(GetGaoDeLatLngList(ctx, getbPath()));
                }
                double sumDistance = 0.0;
                int i = 0;
                // Holds the previous sampled point; it is null on the first pass, so no segment is
                // added for index 0.
                LatLng followerLatLng = null;
                while (i < getGaodeLatLngList().size()) {
                    if (followerLatLng != null) {
                        //计算两点距离的代价较大
                        double temp = AMapUtils.calculateLineDistance(getGaodeLatLngList().get(i), followerLatLng);
                        sumDistance = sumDistance + temp;
                    }
                    followerLatLng = getGaodeLatLngList().get(i);
                    // With more than five points only every fifth point is sampled. For example,
                    // 12 points give samples 0, 5 and 10, so segments 0→5 and 5→10 are summed and
                    // point 11 is ignored. With five or fewer points, every point is used.
                    if (getGaodeLatLngList().size() > 5) {
                        i = i + 5;
                    } else {
                        i++;
                    }

                }
                DecimalFormat df = new DecimalFormat("0.00");
                // Totals of 100 m or less, including an empty list, are reported as "0.01";
                // otherwise metres become kilometres at two decimals, so 12345.6 m becomes 12.3456
                // and is formatted as "12.35".
                String distance = (sumDistance <= 100) ? "0.01" : df.format(sumDistance / 1000) + "";
                Log.e(TAG, distance);
                setDistance(distance);
                // Completing the stream triggers onCompleted below, which is the only place the
                // callback receives the value stored by setDistance.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        // Reads the distance field back rather than a passed value, so it reports
                        // whatever setDistance stored just before.
                        callBackDistance.getDistance(getDistance());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    /**
     * 高德计算航程
     */
    public void goGaodeCalDistance(final Context ctx) {
        // Same lazy build, every-fifth-point sampling, 100 m floor and kilometre formatting as
        // goGaode2DCalDistance; both write the same distance field and use the same cached list.
        Observable.create(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber<? super Object> subscriber) {
                if (getGaodeLatLngList() == null) {
                    setGaodeLatLngList(GetGaoDeLatLngList(ctx, getbPath()));
                }
                double sumDistance = 0.0;
                int i = 0;
                LatLng followerLatLng = null;
                while (i < getGaodeLatLngList().size()) {
                    if (followerLatLng != null) {
                        //计算两点距离的代价较大
                        double temp = AMapUtils.calculateLineDistance(getGaodeLatLngList().get(i), followerLatLng);
                        sumDistance = sumDistance + temp;
                    }
                    followerLatLng = getGaodeLatLngList().get(i);

                    // Sampling stride: five when the list has more than five points, otherwise
                    // one, as in the 2D variant.
                    if (getGaodeLatLngList().size() > 5) {
                        i = i + 5;
                    } else {
                        i++;
                    }
                }
                DecimalFormat df = new DecimalFormat("0.00");
                // For example, a sum of 80 m gives "0.01", and 2500 m gives "2.50".
                String distance = (sumDistance <= 100) ? "0.01" : df.format(sumDistance / 1000) + "";
                Log.e(TAG, distance);
                setDistance(distance);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        callBackDistance.getDistance(getDistance());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    /**
     * Each success call fills only one end: a start result passes the address and city in the
     * second and fourth slots with nulls elsewhere, and a completion result uses the third and
     * fifth slots. A blank AMap address produces a call with every slot null except dateRaw.
     */
    public interface CallBackGeoDecodeResult {
        void getGeoDecodeResult(String dateRaw, String start, String complete, String city, String completeCity);

        void getGeoDecodeFail();
    }

    public void setCallBackGeoDecodeResult(CallBackGeoDecodeResult callBackGeoDecodeResult) {
        this.callBackGeoDecodeResult = callBackGeoDecodeResult;
    }

    /**
     * 检测此GPS是否在国内区域
     */
    private boolean ifChinaArea(Context ctx, double latitude, double longitude) {
        // Uses the location package's converter, not the maps CoordinateConverter; a true result
        // sends the point to AMap reverse geocoding, and false sends it to the Google request.
        com.amap.api.location.CoordinateConverter cchina = new com.amap.api.location.CoordinateConverter(ctx);
        boolean isChina = cchina.isAMapDataAvailable(latitude, longitude);
        return isChina;
    }

    public void goGaoDeCode(final Context ctx) {
        // Separate search objects let each listener know which end its result belongs to, since
        // the two asynchronous queries may finish in either order.
        GeocodeSearch geocoderSearchStart = new GeocodeSearch(ctx);
        GeocodeSearch geocoderSearchComplete = new GeocodeSearch(ctx);
        geocoderSearchStart.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                Log.e(TAG, i + "");
                // Only result code 1000 is treated as a usable answer; any other code goes
                // straight to getGeoDecodeFail.
                if (i == 1000) {
                    if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                        RegeocodeAddress ra = regeocodeResult.getRegeocodeAddress();
                        String addressName = ra.getFormatAddress(); // 省＋市＋区＋街道＋门牌号
                        String city = ra.getCity();
                        Log.e(TAG, "onRegeocodeSearched 起点 ： " + addressName + " : " + addressName.trim().length());
                        // A blank address still marks the start as resolved by storing the
                        // not_support_geodecoder text, so a later goGaoDeCode call will not query
                        // this end again.
                        if (addressName.trim().length() == 0) {
                            setStartPosition(ctx.getString(R.string.not_support_geodecoder));
                            callBackGeoDecodeResult.getGeoDecodeResult(getDateRaw(), null, null, null, null);
                        } else {
                            setStartPosition(addressName);
                            // The city is passed through without a blank check, so it may be empty
                            // even when the address is not.
                            callBackGeoDecodeResult.getGeoDecodeResult(getDateRaw(), addressName, null, city, null);
                        }

                    } else {
                        Log.e(TAG, "地理解析失败不全");
                        callBackGeoDecodeResult.getGeoDecodeFail();
                    }
                } else {
                    Log.e(TAG, "地理解析失败");
                    callBackGeoDecodeResult.getGeoDecodeFail();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        geocoderSearchComplete.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                if (i == 1000) {
                    if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                        RegeocodeAddress ra = regeocodeResult.getRegeocodeAddress();
                        String addressName = ra.getFormatAddress(); // 省＋市＋区＋街道＋门牌号
                        String city = ra.getCity();
                        Log.e(TAG, "onRegeocodeSearched 终点 ： " + addressName);
                        // Same blank handling as the start listener, but it fills completePosition
                        // so only the completion end counts as resolved.
                        if (addressName.trim().length() == 0) {
                            setCompletePosition(ctx.getString(R.string.not_support_geodecoder));
                            callBackGeoDecodeResult.getGeoDecodeResult(getDateRaw(), null, null, null, null);
                        } else {
                            setCompletePosition(addressName);
                            // The completion address goes in the third slot and its city in the
                            // fifth, so a listener can tell which end it received.
                            callBackGeoDecodeResult.getGeoDecodeResult(getDateRaw(), null, addressName, null, city);
                        }
                    } else {
                        Log.e(TAG, "地理解析失败不全");
                        callBackGeoDecodeResult.getGeoDecodeFail();
                    }
                } else {
                    Log.e(TAG, "地理解析失败");
                    callBackGeoDecodeResult.getGeoDecodeFail();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        // An end is queried only while its position is null, so calling again after both ends are
        // resolved sends no requests and fires no callbacks.
        if (getStartPosition() == null) {
            // A null or non-numeric value throws out of this method before the completion point is
            // tried.
            double latitude = Double.parseDouble(SomeUtils.computeLL(getStartLantiGPS()));
            double longitude = Double.parseDouble(SomeUtils.computeLL(getStartLontiGPS()));
            // Hemisphere letters are compared without regard to case; "S" negates latitude and "W"
            // negates longitude, and a null letter leaves the value positive. For example, 22.5
            // with "S" becomes -22.5.
            if (getStartLatiSymbol() != null && getStartLatiSymbol().equalsIgnoreCase("S")) {
                latitude = latitude * (-1);
            }
            if (getStartLontiSymbol() != null && getStartLontiSymbol().equalsIgnoreCase("W")) {
                longitude = longitude * (-1);
            }
            Log.e(TAG, latitude + " : " + longitude);
            if (ifChinaArea(ctx, latitude, longitude)) {
                //高德逆地理编码
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200F, "gps");
                geocoderSearchStart.getFromLocationAsyn(query);
            } else {
                // 国外走google服务
                KJHttp kjh = new KJHttp();
                // The coordinates are appended using Double's default string form; the reply
                // arrives on the KJHttp callback, not on this thread.
                kjh.get("http://maps.google.cn/maps/api/geocode/json?language=en&sensor=true&latlng=" + latitude + "," + longitude, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            // If the JSON lacks results, fields or a third address component, the
                            // exception is printed and neither callback method is called for this
                            // end.
                            String[] result = ProcessJsonFromGoogleGeoDecode(t);
                            Log.e(TAG, result[0]);
                            if (result[0] == null) {
                                callBackGeoDecodeResult.getGeoDecodeFail();
                            } else {
                                // The start is marked resolved only on this successful path; a
                                // failure leaves startPosition null, so a later call retries it.
                                setStartPosition(result[0]);
                                callBackGeoDecodeResult.getGeoDecodeResult(getDateRaw(), result[0], null, result[1], null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        Log.e(TAG, "老外地理解析失败 : " + strMsg);
                        callBackGeoDecodeResult.getGeoDecodeFail();
                    }
                });

            }
        }
        if (getCompletePosition() == null) {
            // Runs even when the start request is still pending, since both requests are
            // asynchronous; an unparsable completion value throws here as well.
            double latitude = Double.parseDouble(SomeUtils.computeLL(getCompleteLantiGPS()));
            double longitude = Double.parseDouble(SomeUtils.computeLL(getCompleteLontiGPS()));
            if (getCompleteLatiSymbol() != null && getCompleteLatiSymbol().equalsIgnoreCase("S")) {
                latitude = latitude * (-1);
            }
            if (getCompleteLontiSymbol() != null && getCompleteLontiSymbol().equalsIgnoreCase("W")) {
                longitude = longitude * (-1);
            }
            if (ifChinaArea(ctx, latitude, longitude)) {
                // 国内此点走高德地图服务
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200F, "gps");
                geocoderSearchComplete.getFromLocationAsyn(query);
            } else {
                // 国外走google服务
                KJHttp kjh = new KJHttp();
                kjh.get("http://maps.google.cn/maps/api/geocode/json?language=en&sensor=true&latlng=" + latitude + "," + longitude, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            String[] result = ProcessJsonFromGoogleGeoDecode(t);
                            Log.e(TAG, result[0] + " ### " + result[1]);
                            // Unlike the start path, this stores and reports result[0] without
                            // checking it first.
                            setCompletePosition(result[0]);
                            callBackGeoDecodeResult.getGeoDecodeResult(getDateRaw(), null, result[0], null, result[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        Log.e(TAG, "老外地理解析失败 : " + strMsg);
                        callBackGeoDecodeResult.getGeoDecodeFail();
                    }
                });
            }
        }
    }

    /**
     * 老外用google地图进行逆地理编码
     *
     * @return 第0位为地址, 第1位为城市(address_components 的第2项)
     */
    private String[] ProcessJsonFromGoogleGeoDecode(String raw) throws Exception {
        // The top-level JSON must have a "results" array; an empty array raises a plain Exception,
        // which the callers catch.
        JSONArray result = new JSONObject(raw).getJSONArray("results");
        if (result.length() == 0)
            throw new Exception();
        // Only the first, best-ranked result is used.
        JSONObject obj = result.getJSONObject(0);
        String formatted_address = obj.getString("formatted_address");

        JSONArray address_components = obj.getJSONArray("address_components");
        // The city is the short_name of the third address component; fewer than three components
        // makes getJSONObject throw JSONException.
        String city = address_components.getJSONObject(2).getString("short_name");

        return new String[]{formatted_address, city};
    }


    @Override
    public String toString() {
        // Every field is printed, including bPath byte by byte through Arrays.toString and the
        // full point list, so the output grows with the route size.
        return "NewNotesNodatabase{" +
                "TAG='" + TAG + '\'' +
                ", TimeContained=" + TimeContained +
                ", DistanceContained=" + DistanceContained +
                ", TimeConsumeSeconds='" + TimeConsumeSeconds + '\'' +
                ", SpendRaw='" + SpendRaw + '\'' +
                ", StartLatiSymbol='" + StartLatiSymbol + '\'' +
                ", StartLontiSymbol='" + StartLontiSymbol + '\'' +
                ", CompleteLatiSymbol='" + CompleteLatiSymbol + '\'' +
                ", CompleteLontiSymbol='" + CompleteLontiSymbol + '\'' +
                ", GaodeStartLatlng=" + GaodeStartLatlng +
                ", GaodeCompleteLatlng=" + GaodeCompleteLatlng +
                ", GaodeLatLngList=" + GaodeLatLngList +
                ", belongFile='" + belongFile + '\'' +
                ", fileIndex=" + fileIndex +
                ", startTime='" + startTime + '\'' +
                ", completeTime='" + completeTime + '\'' +
                ", startPosition='" + startPosition + '\'' +
                ", completePosition='" + completePosition + '\'' +
                ", startLantiGPS='" + startLantiGPS + '\'' +
                ", startLontiGPS='" + startLontiGPS + '\'' +
                ", completeLantiGPS='" + completeLantiGPS + '\'' +
                ", completeLontiGPS='" + completeLontiGPS + '\'' +
                ", dateRaw='" + dateRaw + '\'' +
                ", StartCity='" + StartCity + '\'' +
                ", CompleteCity='" + CompleteCity + '\'' +
                ", bPath=" + Arrays.toString(bPath) +
                ", path='" + path + '\'' +
                ", date='" + date + '\'' +
                ", duration='" + duration + '\'' +
                ", spend='" + spend + '\'' +
                ", distance='" + distance + '\'' +
                ", callBackGeoDecodeResult=" + callBackGeoDecodeResult +
                ", callBackDistance=" + callBackDistance +
                '}';
    }
}
