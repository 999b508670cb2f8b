/*
 * Checks the trip detail screen on a trip that ShareRun.storeTrip writes through NotesDataHelper,
 * or on a trip synced from the camera over its link. openTrip stores 180 records from START and
 * opens activity_detailed_trace with the extras the trip list passes. The tests then read the
 * table, the map's markers and camera target, the chart, the photo grid and the sliding photo
 * layer. The camera test needs its steps in this order: camera Wi-Fi, TCP service, zzService,
 * link, album screen, and only then the detail.
 */
package com.lanbetro.tv.Carcam.share;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.github.mikephil.charting.charts.LineChart;
import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.service.zzService;
import com.lanbetro.tv.Carcam.ui.album.activity_gpuimage_filter_len;
import com.lanbetro.tv.Carcam.ui.trace.activity_detailed_trace;
import com.lanbetro.tv.Carcam.ui.video.VideoBrowseActivity;
import com.wunderlist.slidinglayer.SlidingLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trip detail (activity_detailed_trace) and the photo screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class TraceTest {

    /**
     * Every time check is relative to this instant: start_time is START and complete_time is START
     * + 179000, the second of the 180th record.
     */
    private static final long START = 1704414600000L;

    /** A stored trip of 180 s, opened as the list opens it. */
    private activity_detailed_trace openTrip() throws Exception {
        // 180 records one second apart: speed 0 for the first 5 and 36 knots after, latitude
        // rising 0.01' a record, altitude 100 + i % 20.
        String dateRaw = ShareRun.storeTrip(START, 180);
        // The extras mirror what the trip list sends: date becomes the title, and kiloMeters '3.3'
        // matches the table's expected 3.30km.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity_detailed_trace.class)
                .putExtra("date", "2024-01-05").putExtra("kiloMeters", "3.3").putExtra("spendRaw", "3min")
                .putExtra("dateRaw", dateRaw);
        return Robolectric.buildActivity(activity_detailed_trace.class, intent).setup().get();
    }

    private String text(activity_detailed_trace a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private com.amap.api.maps.AMap map(activity_detailed_trace a) {
        return ((MapView) a.findViewById(R.id.AMap_trace)).getMap();
    }

    @Test
    public void trackTableAndChart() throws Exception {
        activity_detailed_trace a = openTrip();
        // The table and at least two markers appear only after the track has been read
        // asynchronously.
        assertTrue(AppRun.waitFor(() -> text(a, R.id.start_time).length() > 0 && map(a).getMarkers().size() >= 2, 10000));
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(out.format(new Date(START)), text(a, R.id.start_time));
        assertEquals(out.format(new Date(START + 179000)), text(a, R.id.complete_time));
        // The 3 minutes split into 2:55 moving and 0:05 still, matching the five leading records
        // at speed 0.
        assertEquals("00:03:00", text(a, R.id.total_time));
        assertEquals("00:02:55", text(a, R.id.drivie_time));
        assertEquals("00:00:05", text(a, R.id.relax_time));
        // 36 knots × 1.852 = 66.672 km/h, shown to two decimals.
        assertEquals("66.67km/h", text(a, R.id.table_highest_speed));
        // Altitude cycles 100 to 119, so the peak is 119; each of the nine 20-record cycles climbs
        // 19 m, and 9 × 19 gives 171 m of total climb.
        assertEquals("119.0m", text(a, R.id.table_max_altitude));
        assertEquals("171.0m", text(a, R.id.table_plus_altitude));
        assertEquals("3.30km", text(a, R.id.table_licheng));
        assertEquals("2024-01-05", text(a, R.id.tv_title));
        // the track's middle (22°32.9' N) is where the camera looks
        assertEquals(22.548, map(a).getCameraTarget().latitude, 0.01);
        LineChart chart = a.findViewById(R.id.chart1);
        assertEquals(2, chart.getData().getDataSets().size());
        // Two data sets over three x values are expected for this 180 s trip.
        assertEquals(3, chart.getData().getXVals().size());
    }

    /**
     * The camera hands over its pictures as the phone links and the album hands its clips to the
     * trip sync: the trip's detail shows the pictures taken during it on the map and in the grid.
     */
    @Test
    public void cameraPicturesOfTheTripOnItsDetail() throws Exception {
        // CameraStandIn is reset before the camera Wi-Fi is reported, so the link below starts
        // from its initial state.
        standin.CameraStandIn.reset();
        AppRun.onCameraWifi("M-CAM01");
        ServiceController<TCPCommService> link = AppRun.cameraService();
        Robolectric.buildService(zzService.class).create();
        // Idling the main looper lets the work the services posted at startup run before the link
        // is made.
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.cameraLink(link);
        // Opening VideoBrowseActivity hands the album's clips to the trip sync; the wait below
        // needs one stored trip and two pictures inside the queried time range.
        Robolectric.buildActivity(VideoBrowseActivity.class).setup();
        AlbumMatchingDataHelper pictures = new AlbumMatchingDataHelper(RuntimeEnvironment.getApplication());
        NotesDataHelper trips = new NotesDataHelper(RuntimeEnvironment.getApplication());
        assertTrue(AppRun.waitFor(() -> trips.getData().size() == 1
                && pictures.getImagesInByDate("20240615080000", "20240615080229").size() == 2, 15000));
        // The link is ended once the trip and pictures are stored; the detail below opens from
        // that stored data.
        AppRun.endLink(link);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity_detailed_trace.class)
                .putExtra("date", "06-15").putExtra("kiloMeters", "1.0").putExtra("spendRaw", "2min")
                .putExtra("dateRaw", "20240615080000");
        activity_detailed_trace a = Robolectric.buildActivity(activity_detailed_trace.class, intent).setup().get();
        GridView grid = a.findViewById(R.id.gv_photo_list);
        // Four markers once the grid holds two pictures; the toggle below removes two of them and
        // then restores them.
        assertTrue(AppRun.waitFor(() -> grid.getAdapter().getCount() == 2 && map(a).getMarkers().size() == 4, 10000));
        a.HideShowMarkers(a.findViewById(R.id.iv_showhide_images));
        assertEquals(2, map(a).getMarkers().size());
        a.HideShowMarkers(a.findViewById(R.id.iv_showhide_images));
        assertEquals(4, map(a).getMarkers().size());
        // The first grid item opens activity_gpuimage_filter_len with its picture's full path
        // under Image_New_sd_path.
        grid.performItemClick(null, 0, 0);
        Intent open = AppRun.nextScreen(a);
        assertEquals(activity_gpuimage_filter_len.class.getName(), open.getComponent().getClassName());
        assertEquals(new File(Constant.z_constant.Image_New_sd_path, "20240615080045.JPG").getPath(), open.getStringExtra("path"));

        activity_gpuimage_filter_len photoScreen = Robolectric.buildActivity(activity_gpuimage_filter_len.class, open).setup().get();
        // The photo screen's image is the first child of its content root, and its drawable loads
        // asynchronously.
        ImageView shown = (ImageView) ((android.view.ViewGroup) photoScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(AppRun.waitFor(() -> shown.getDrawable() != null, 10000));
    }

    @Test
    public void mapOpensAndClosesAndThePhotoLayerSlides() throws Exception {
        activity_detailed_trace a = openTrip();
        View container = a.findViewById(R.id.container_map);
        // OpenHideMap switches the map container between 500 dp and 225 dp high, converted to
        // pixels by DensityUtil.
        a.OpenHideMap(container);
        assertEquals(DensityUtil.dip2px(a, 500), container.getLayoutParams().height);
        a.OpenHideMap(container);
        assertEquals(DensityUtil.dip2px(a, 225), container.getLayoutParams().height);

        SlidingLayer layer = a.findViewById(R.id.mSlidingLayer);
        // The layer must be laid out before its open state and offset can be checked.
        assertTrue(AppRun.waitFor(() -> layer.getHeight() > 0, 2000));
        assertFalse(layer.isOpened());
        // When closed, the layer is translated downward; each tap near its top then toggles it.
        assertTrue(layer.getTranslationY() > 0);
        tap(layer, 10);
        assertTrue(layer.isOpened());
        tap(layer, 10);
        assertFalse(layer.isOpened());
    }

    /**
     * A down and an up at one point 50 ms apart, at x = 20, so the view sees a tap rather than a
     * drag.
     */
    private void tap(View v, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
    }
}
