// Stand-in for AMap search SDK's GeocodeSearch (no registry serves it): no search service; a reverse-geocoding request
// answers asynchronously on the main thread with success (1000) and the query's coordinates as the address.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
    /** Coordinate type of AMap's own (GCJ-02) points. */
    public static final String AMAP = "autonavi";
    /** AMap's success code. */
    static final int CODE_OK = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Answers later, on the main thread, with the point written out as "longitude,latitude" for its address. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        if (l == null || query == null || query.getPoint() == null) {
            return;
        }
        LatLonPoint p = query.getPoint();
        String text = String.format(Locale.US, "%.6f,%.6f", p.getLongitude(), p.getLatitude());
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(text, text));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onRegeocodeSearched(result, CODE_OK);
            }
        });
    }
}
