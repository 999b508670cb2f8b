// Stand-in for AMap 2D map SDK's Polyline (no registry serves it): a line drawn on the map.
package com.amap.api.maps2d.model;

public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
