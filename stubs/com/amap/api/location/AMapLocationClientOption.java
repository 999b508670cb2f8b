// Stand-in for AMap location SDK's AMapLocationClientOption (no registry serves it): the location settings, kept in fields.
package com.amap.api.location;

public class AMapLocationClientOption {
    private boolean onceLocation;
    private boolean gpsFirst;
    private long interval = 2000;

    public AMapLocationClientOption() {
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public boolean isGpsFirst() {
        return gpsFirst;
    }

    public long getInterval() {
        return interval;
    }
}
