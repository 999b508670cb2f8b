// Stand-in for AMap 3D map SDK's OfflineMapCity (no registry serves it): a city's offline-map entry; only getState is called.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
    /** State of a downloaded city (the code tests for 4). */
    public static final int SUCCESS = 4;
    /** This stand-in's state for a city with nothing downloaded. */
    public static final int NOT_DOWNLOADED = 0;

    private final int state;

    public OfflineMapCity(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
