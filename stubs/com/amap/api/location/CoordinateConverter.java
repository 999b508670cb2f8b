// Stand-in for AMap location SDK's CoordinateConverter (no registry serves it): only isAMapDataAvailable, by China's bounding box.
package com.amap.api.location;

import android.content.Context;

public class CoordinateConverter {

    public CoordinateConverter(Context context) {
    }

    /** Whether AMap covers the point: true inside the rough bounding box of China used by the GCJ-02 formula. */
    public static boolean isAMapDataAvailable(double latitude, double longitude) {
        return longitude >= 72.004 && longitude <= 137.8347 && latitude >= 0.8293 && latitude <= 55.8271;
    }
}
