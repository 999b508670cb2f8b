// Stand-in for AMap 2D map SDK's CoordinateConverter (no registry serves it): GPS (WGS-84) to GCJ-02 by the standard public offset formula.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class CoordinateConverter {
    public enum CoordType {
        GPS
    }

    private CoordType from = CoordType.GPS;
    private LatLng source;

    public CoordinateConverter() {
    }

    public CoordinateConverter from(CoordType type) {
        this.from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        this.source = latLng;
        return this;
    }

    /** The GCJ-02 point (the same offset as the 3D map's converter); points outside China come back unchanged. */
    public LatLng convert() {
        if (source == null) {
            return null;
        }
        if (from != CoordType.GPS) {
            return new LatLng(source.latitude, source.longitude);
        }
        com.amap.api.maps.model.LatLng p = new com.amap.api.maps.CoordinateConverter(null)
                .coord(new com.amap.api.maps.model.LatLng(source.latitude, source.longitude)).convert();
        return new LatLng(p.latitude, p.longitude);
    }
}
