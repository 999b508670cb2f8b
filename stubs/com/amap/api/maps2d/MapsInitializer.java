// Stand-in for AMap 2D map SDK's MapsInitializer (no registry serves it): only the tile cache folder field this app sets.
package com.amap.api.maps2d;

public final class MapsInitializer {
    /** Folder for the map's on-disk cache. */
    public static String sdcardDir;

    private MapsInitializer() {
    }
}
