// Stand-in for AMap 3D map SDK's OfflineMapManager (no registry serves it): no offline maps are ever downloaded here.
package com.amap.api.maps.offlinemap;

import android.content.Context;

public class OfflineMapManager {

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String name);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    private final OfflineMapDownloadListener listener;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
    }

    /** The entry for cityName; never in the SUCCESS state, since nothing is downloaded. */
    public OfflineMapCity getItemByCityName(String cityName) {
        return new OfflineMapCity(OfflineMapCity.NOT_DOWNLOADED);
    }
}
