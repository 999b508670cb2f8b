// Stand-in for AMap 3D map SDK's LocationSource (no registry serves it): the my-location provider interface a screen implements.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
