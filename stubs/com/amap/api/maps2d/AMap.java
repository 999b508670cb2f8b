// Stand-in for AMap 2D map SDK's AMap (no registry serves it): the map object of a MapView; keeps its markers, lines and camera in fields, draws no tiles.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers, lines and camera as plain fields and renders no map tiles, unlike the SDK's map;
 * camera moves take effect at once, and a tap is reported at the camera target, not where the
 * finger touched.
 */
public final class AMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(39.90923, 116.397428);
    private float cameraZoom = 10f;
    private OnMapClickListener onMapClickListener;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private com.amap.api.maps.LocationSource locationSource;
    private android.location.Location myLocation;
    private final com.amap.api.maps.LocationSource.OnLocationChangedListener myLocationListener =
            new com.amap.api.maps.LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(android.location.Location location) {
                    myLocation = location;
                }
            };

    AMap() {
    }

    /** Receives the picture of the map that getMapScreenShot takes. */
    public interface OnMapScreenShotListener {
        void onMapScreenShot(android.graphics.Bitmap bitmap);
    }

    /** The MapView showing this map (set by MapView.getMap). */
    MapView view;

    /**
     * Takes a picture of the map as shown: the view drawn, with its lines (in their colour) and
     * markers (as dots) fitted into the picture; handed to the listener on the main thread.
     */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        // Unlike the SDK, which captures the rendered map, this paints a plain background, the
        // view, then each line and marker scaled into the bitmap with a 15-pixel margin; 320 by
        // 240 is used when the view has no size yet.
        int w = view != null && view.getWidth() > 0 ? view.getWidth() : 320;
        int h = view != null && view.getHeight() > 0 ? view.getHeight() : 240;
        final android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(w, h,
                android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        canvas.drawColor(0xfff2efe9);
        if (view != null && view.getWidth() > 0) {
            view.draw(canvas);
        }
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        List<LatLng> all = new ArrayList<>();
        for (Polyline line : polylines) {
            all.addAll(line.getOptions().getPoints());
        }
        for (Marker marker : markers) {
            all.add(marker.getPosition());
        }
        for (LatLng p : all) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLon = Math.min(minLon, p.longitude);
            maxLon = Math.max(maxLon, p.longitude);
        }
        double spanLat = Math.max(maxLat - minLat, 1e-9), spanLon = Math.max(maxLon - minLon, 1e-9);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(4);
        for (Polyline line : polylines) {
            paint.setColor(line.getOptions().getColor());
            float[] prev = null;
            for (LatLng p : line.getOptions().getPoints()) {
                float[] xy = {(float) (15 + (p.longitude - minLon) / spanLon * (w - 30)),
                        (float) (h - 15 - (p.latitude - minLat) / spanLat * (h - 30))};
                if (prev != null) {
                    canvas.drawLine(prev[0], prev[1], xy[0], xy[1], paint);
                }
                prev = xy;
            }
        }
        paint.setColor(0xff1e88e5);
        for (Marker marker : markers) {
            LatLng p = marker.getPosition();
            canvas.drawCircle((float) (15 + (p.longitude - minLon) / spanLon * (w - 30)),
                    (float) (h - 15 - (p.latitude - minLat) / spanLat * (h - 30)), 6, paint);
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onMapScreenShot(bitmap);
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        // A bounds move only centres on the box midpoint; padding is ignored and the zoom is not
        // refitted, unlike the SDK.
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            cameraTarget = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    (b.southwest.longitude + b.northeast.longitude) / 2);
        } else if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
    }

    public void animateCamera(CameraUpdate update) {
        // No animation: the camera jumps at once.
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        boolean was = myLocationEnabled;
        myLocationEnabled = enabled;
        if (locationSource != null && enabled != was) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
    }

    /** The provider of the my-location dot: activated while my-location is enabled. */
    public void setLocationSource(com.amap.api.maps.LocationSource source) {
        if (locationSource != null && myLocationEnabled) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (source != null && myLocationEnabled) {
            source.activate(myLocationListener);
        }
    }

    /** Where the my-location dot stands: the last fix the location source gave, or null. */
    public android.location.Location getMyLocation() {
        return myLocation;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** A tap on the MapView: reported at the camera target. */
    void performClick() {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(cameraTarget);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        polylines.add(line);
        return line;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }
}
