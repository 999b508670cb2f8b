/*
 * Robolectric test of the monitor map screen. Location permissions are granted and the GPS
 * provider enabled before the activity is built, so its location setup sees both. One GPS fix is
 * then fed through the shadow LocationManager, and the test waits for the map's my-location to
 * match it. Finally the test asks for an address at a second point, waits for the text, and checks
 * that a marker and the map centre move there.
 */
package com.lanbetro.tv.Carcam.device;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.ui.device.activity_monitor_base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The monitor map (activity_monitor_base): started, it locates the phone and marks the point asked about. */
@RunWith(RobolectricTestRunner.class)
public class MonitorMapTest {

    @Test
    public void locatesThePhoneAndMarksTheAddressAsked() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final activity_monitor_base map = Robolectric.buildActivity(activity_monitor_base.class).setup().get();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(114.0579);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        assertTrue(AppRun.waitFor(() -> map.aMap.getMyLocation() != null, 3000));
        // Coordinates are doubles, so they are compared within a tolerance of 1e-6 degrees.
        assertEquals(22.5431, map.aMap.getMyLocation().getLatitude(), 1e-6);
        assertEquals(114.0579, map.aMap.getMyLocation().getLongitude(), 1e-6);

        // The lookup finishes later; the wait passes only once address is set and ends with 附近.
        map.getAddress(new LatLonPoint(22.55, 114.06));
        assertTrue(AppRun.waitFor(() -> map.address != null && map.address.endsWith("附近"), 3000));
        // The asked point is expected to be the map's second marker, and the map centre is
        // expected to move to it.
        assertEquals(new LatLng(22.55, 114.06), map.aMap.getMarkers().get(1).getPosition());
        assertEquals(new LatLng(22.55, 114.06), map.aMap.getCameraTarget());
    }
}
