// Stand-in for AMap 3D map SDK's BitmapDescriptorFactory (no registry serves it): makes marker icons, only the forms this app calls.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap, -1f);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null, -1f);
    }

    private BitmapDescriptorFactory() {
    }
}
