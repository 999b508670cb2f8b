/*
 * Converts a search-library LatLonPoint into a 2D-map LatLng by copying latitude and longitude;
 * null in gives null out.
 */
package com.lanbetro.tv.Carcam.common.utils;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/** AMap type conversions. */
public class AMapUtil {

    public static LatLng convertToLatLng(LatLonPoint point) {
        if (point == null) {
            return null;
        }
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
