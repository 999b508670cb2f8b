// Stand-in for AMap search SDK's GeocodeSearch (no registry serves it): compile-level; a reverse-geocoding request answers with a failure code on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {
    /** Coordinate type of AMap's own (GCJ-02) points. */
    public static final String AMAP = "autonavi";
    /** This stand-in's answer code: no search service (success would be 1000). */
    public static final int CODE_NO_SERVICE = 1800;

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

    /** Reports, asynchronously, that no address could be found. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onRegeocodeSearched(null, CODE_NO_SERVICE);
            }
        });
    }
}
