// Stand-in for AMap 2D map SDK's BitmapDescriptorFactory (no registry serves it): makes marker icons, only the forms this app calls.
package com.amap.api.maps2d.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;

    /** The default pin tinted with hue (0-360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, null, hue);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null, -1f);
    }

    private BitmapDescriptorFactory() {
    }
}
