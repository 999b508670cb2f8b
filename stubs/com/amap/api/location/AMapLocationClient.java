// Stand-in for AMap location SDK's AMapLocationClient (no registry serves it): fixes come from Android's own
// LocationManager (GPS and network providers, the last known fix first), handed on as AMapLocation on the main thread;
// the address of a fix is its coordinates as "longitude,latitude". Error 12 when the app may not read the location.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Locale;

/**
 * Coordinates come straight from Android's providers, with no shift to the GCJ-02 system that
 * AMap's own client reports inside China, and both GPS and network are asked whatever the option
 * says.
 */
public class AMapLocationClient {
    private static final String TAG = "AMapLocationClient";
    /** AMap's error code for a missing location permission. */
    static final int ERROR_NO_PERMISSION = 12;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Asks Android for fixes; the newest last known fix, if any, is reported at once (asynchronously). */
    public void startLocation() {
        if (started || locationManager == null) {
            return;
        }
        started = true;
        Location last = null;
        try {
            for (String provider : PROVIDERS) {
                if (!locationManager.getAllProviders().contains(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, systemListener, Looper.getMainLooper());
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "startLocation: " + e);
            locationManager.removeUpdates(systemListener);
            started = false;
            final AMapLocation error = new AMapLocation("");
            error.setErrorCode(ERROR_NO_PERMISSION);
            error.setErrorInfo("缺少定位权限");
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLocationChanged(error);
                    }
                }
            });
            return;
        }
        if (last != null) {
            final Location fix = last;
            main.post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
        }
    }

    public void stopLocation() {
        if (started && locationManager != null) {
            locationManager.removeUpdates(systemListener);
        }
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location location) {
        if (!started || listener == null) {
            return;
        }
        AMapLocation fix = new AMapLocation(location);
        fix.setAddress(String.format(Locale.US, "%.6f,%.6f", location.getLongitude(), location.getLatitude()));
        if (option.isOnceLocation()) {
            stopLocation();
        }
        listener.onLocationChanged(fix);
    }
}
