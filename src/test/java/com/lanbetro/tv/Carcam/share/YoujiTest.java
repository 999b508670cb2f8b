/*
 * Exercises the travel-notes fragment activity_new_youji hosted in a bare FragmentActivity: its
 * list of stored trips, its totals and its share square. It also covers the youji_share_delete
 * dialog, which sends a trip to ShareActivity. Trips come from ShareRun.storeTrip, square shares
 * from ShareRun.post as another phone sends them, and camera trips from a pull-to-refresh while on
 * camera Wi-Fi. Private views and lists are reached by field name through ReflectionHelpers, and
 * asynchronous loading is awaited with AppRun.waitFor. Rows are read only after a forced measure
 * and layout, since a ListView creates child views only when laid out.
 */
package com.lanbetro.tv.Carcam.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.PolylineOptions;
import com.daimajia.swipe.SwipeLayout;
import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.share.ShareActivity;
import com.lanbetro.tv.Carcam.ui.share.activity_new_youji;
import com.lanbetro.tv.Carcam.ui.share.dialogfragment.youji_share_delete;
import com.lanbetro.tv.Carcam.ui.tab.adapter.LvGspAdapter;
import com.lanbetro.tv.Carcam.ui.trace.activity_detailed_trace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The travel notes (activity_new_youji, type 0) and sharing a trip from youji_share_delete. */
@RunWith(RobolectricTestRunner.class)
public class YoujiTest {

    private static final long START = 1704414600000L; // 2024-01-05 08:30:00 in the run's zone or near it

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The travel-notes page, as MainActivity hosts it. */
    private activity_new_youji openNotes() {
        // Type 0 is the notes page; openNotes(1) gives the trip picker instead.
        return openNotes(0);
    }

    /**
     * type is set before the fragment is added, and commitNow runs the transaction at once, so the
     * fragment has its views when this returns.
     */
    private activity_new_youji openNotes(int type) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity_new_youji notes = new activity_new_youji();
        notes.type = type;
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, notes).commitNow();
        return notes;
    }

    private ListView notesList(activity_new_youji notes) {
        return ReflectionHelpers.getField(notes, "lv_notes");
    }

    /**
     * Header rows count in the adapter, so they are subtracted to leave trip rows only.
     */
    private int rows(activity_new_youji notes) {
        ListView lv = notesList(notes);
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    /**
     * A tall 720 × 4000 px measure and layout gives the list child views; the child index skips
     * the header rows.
     */
    private View row(activity_new_youji notes, int i) {
        ListView lv = notesList(notes);
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 4000);
        return lv.getChildAt(lv.getHeaderViewsCount() + i);
    }

    /**
     * Finds a trip by dateRaw instead of assuming an order, and fails the test with AssertionError
     * when it is absent.
     */
    private static int indexOf(List<NewNotesNodatabase> trips, String dateRaw) {
        for (int i = 0; i < trips.size(); i++) {
            if (dateRaw.equals(trips.get(i).getDateRaw())) {
                return i;
            }
        }
        throw new AssertionError("no trip " + dateRaw);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Sends one event whose down time equals its event time and recycles it after dispatch;
     * callers build a gesture from several calls.
     */
    private void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void tripSharedFromTheRowDialog() throws Exception {
        ShareRun.login();
        // 90 records from START; the uploaded gps file must hold all 90.
        String dateRaw = ShareRun.storeTrip(START, 90);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A 2D MapView of fixed size with a polyline gives the dialog a map to capture;
        // TEMP_AMAP_SCREEN_SHORT must be non-empty afterwards.
        MapView map = new MapView(host);
        host.setContentView(map, new ViewGroup.LayoutParams(400, 300));
        map.getMap().addPolyline(new PolylineOptions().add(new LatLng(22.5, 113.9), new LatLng(22.52, 113.91)).color(0xffff0000));
        youji_share_delete dialog = new youji_share_delete();
        dialog.setDataRaw(dateRaw);
        dialog.setAmap(map.getMap());
        dialog.show(host.getFragmentManager(), "dialog");
        // executePendingTransactions makes the dialog and its list exist before the item click.
        host.getFragmentManager().executePendingTransactions();
        ListView items = ((AlertDialog) dialog.getDialog()).getListView();
        items.performItemClick(null, 0, 0);
        // The next screen is started asynchronously after the capture, so it is polled for.
        assertTrue(AppRun.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null, 3000));
        Intent intent = AppRun.nextScreen(host);
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("gps", intent.getStringExtra("sentType"));
        // The dialog passes the trip under the key dataRaw, not the dateRaw key the detail screen
        // uses.
        assertEquals(dateRaw, intent.getStringExtra("dataRaw"));
        File shot = new File(Constant.z_constant.TEMP_AMAP_SCREEN_SHORT);
        assertTrue(shot.length() > 0);

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // For a gps share, t4 shows and the more-categories link moretv is hidden.
        assertEquals(View.VISIBLE, share.findViewById(R.id.t4).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.moretv).getVisibility());
        ((EditText) share.findViewById(R.id.descEdt)).setText("周末自驾");
        share.findViewById(R.id.shareBtn).performClick();
        assertTrue(AppRun.waitFor(share::isFinishing, 15000));

        // The trip share is expected under category 7.
        JSONObject s = ShareRun.newestShare(7);
        assertEquals("周末自驾", s.getString("desc"));
        String gpsFile = new String(AppRun.get(s.getString("url")), StandardCharsets.UTF_8);
        // The file is APP.GPSDATA= followed by a JSON array of records; its first must equal
        // record(START, 0, 0, 0, 0, 100), the trip's second 0 at altitude 100 + 0 % 20.
        assertTrue(gpsFile.startsWith("APP.GPSDATA=[\"" + ShareRun.record(START, 0, 0, 0, 0, 100)));
        assertEquals(90, com.alibaba.fastjson.JSON.parseArray(gpsFile.substring("APP.GPSDATA=".length())).size());
        // The share's image must be the map capture, byte for byte.
        assertArrayEquals(Files.readAllBytes(shot.toPath()), AppRun.get(s.getString("image")));
    }

    @Test
    public void squareShowsCarouselAndCategoriesAndKeepsThemOffline() throws Exception {
        ShareRun.login();
        // The uid stored at login names the poster of the share sent below.
        String uid = new PreferencesUtil(app()).getString(PreferencesUtil.KEY_USERID, null);
        // The share goes straight to sharesub under cid 3, bypassing the app, so the square can
        // only learn of it from the service.
        assertEquals(200, ShareRun.post("http://api.share.example/app/sharesub", "uid=" + uid + "&cid=3&type=image&desc="
                + ShareRun.enc("堵车了") + "&url=" + ShareRun.enc("http://cdn.share.example/x.jpg")));
        activity_new_youji notes = openNotes();
        ViewPager carousel = ReflectionHelpers.getField(notes, "squatevPager");
        ListView square = ReflectionHelpers.getField(notes, "listview");
        // Three carousel pages are expected once the service answers.
        assertTrue(AppRun.waitFor(() -> carousel.getAdapter() != null && carousel.getAdapter().getCount() == 3, 10000));
        // Seven categories are expected, and row 2 must show the posted description.
        assertTrue(AppRun.waitFor(() -> categories(square) == 7 && rowText(square, 2).contains("堵车了"), 10000));

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, a new page must fall back to what the first page kept: one category
        // holding the posted share.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity_new_youji offline = openNotes();
        ListView cached = ReflectionHelpers.getField(offline, "listview");
        assertTrue(AppRun.waitFor(() -> categories(cached) == 1 && rowText(cached, 0).contains("堵车了"), 10000));
    }

    /**
     * The square list's adapter is a HeaderViewListAdapter; unwrapping it gives counts and
     * positions without the header rows.
     */
    private static android.widget.ListAdapter square(ListView lv) {
        return ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    private static int categories(ListView lv) {
        return square(lv).getCount();
    }

    /**
     * Builds a fresh view for row i with no convert view and joins the text of every TextView
     * depth-first, each followed by '|', so contains checks see the whole row.
     */
    private static String rowText(ListView lv, int i) {
        View v = square(lv).getView(i, null, lv);
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    @Test
    public void myTripsWithTotalsAndRowFigures() {
        // Both stored totals start at 0 before the two trips are added.
        new PreferencesUtil(app()).setFloat("TotalDistance", 0);
        new PreferencesUtil(app()).setFloat("TotalTimeConsume", 0);
        // 1801 records span 1800 s, which storeTrip saves as the duration (n - 1).
        ShareRun.storeTrip(START, 1801);
        // A second trip two hours later, whose time consumption is then set to '0'.
        String lacking = ShareRun.storeTrip(START + 7200000L, 301);
        new NotesDataHelper(app()).saveTimeConsume(lacking, "0");
        activity_new_youji notes = openNotes();
        assertTrue(AppRun.waitFor(() -> rows(notes) == 2, 10000));
        View header = ((ListView) ReflectionHelpers.getField(notes, "lv_notes")).getChildAt(0);
        TextView km = ReflectionHelpers.getField(notes, "tv_real_distance");
        // The totals fill asynchronously; once the distance has text, time, distance and speed are
        // read together.
        assertTrue(AppRun.waitFor(() -> km.getText().length() > 0, 10000));
        // 1800 s heading north at 0.01' a second: 0.5 h, about 33 km (sampled every 60th record)
        assertEquals("0.5", ((TextView) ReflectionHelpers.getField(notes, "tv_real_time")).getText().toString());
        float total = Float.parseFloat(km.getText().toString());
        // A range around 33 km leaves room for the sampling and rounding.
        assertTrue(String.valueOf(total), total > 30 && total < 40);
        // Average speed must equal distance over 0.5 h within 0.2 km/h.
        assertEquals(total / 0.5f, Float.parseFloat(((TextView) ReflectionHelpers.getField(notes, "tv_real_speed")).getText().toString()), 0.2f);
        assertNotNull(header);
        // the newer trip has no time: its row shows the distance and average speed the list computed
        assertTrue(AppRun.waitFor(() -> text(row(notes, 0), R.id.tv_kilometers).matches("\\d+\\.\\dkm")
                && text(row(notes, 0), R.id.tv_avg).endsWith("km/h"), 5000));
    }

    @Test
    public void pullToRefreshSavesTheCameraTrips() {
        standin.CameraStandIn.reset();
        AppRun.onCameraWifi("M-CAM01");
        // The camera connection flag must be set after joining camera Wi-Fi, before the refresh is
        // tried.
        assertTrue(Constant.CarRecordContant.bConnected);
        activity_new_youji notes = openNotes();
        // The adapter must exist before the count is taken, so any increase comes from the
        // refresh.
        assertTrue(AppRun.waitFor(() -> notesList(notes).getAdapter() != null, 5000));
        int before = new NotesDataHelper(app()).getData().size();
        View pull = ReflectionHelpers.getField(notes, "xRefreshView");
        // The pull view is measured and laid out at 720 × 1200 px so its touch handling has a
        // size.
        pull.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 720, 1200);
        // Down at y = 100, fifteen moves 40 px apart from 120 to 680, then up at 700: a 600 px
        // downward drag.
        touch(pull, MotionEvent.ACTION_DOWN, 300, 100);
        for (int y = 120; y <= 700; y += 40) {
            touch(pull, MotionEvent.ACTION_MOVE, 300, y);
        }
        touch(pull, MotionEvent.ACTION_UP, 300, 700);
        // Saving camera trips may take up to 20 s; after that the list must show exactly the
        // stored count.
        assertTrue(AppRun.waitFor(() -> new NotesDataHelper(app()).getData().size() > before, 20000));
        assertTrue(AppRun.waitFor(() -> rows(notes) == new NotesDataHelper(app()).getData().size(), 10000));
    }

    @Test
    public void swipeOpensTheRowAndDeleteRemovesTheTrip() {
        String dateRaw = ShareRun.storeTrip(START + 86400000L * 3, 120);
        activity_new_youji notes = openNotes();
        assertTrue(AppRun.waitFor(() -> rows(notes) >= 1, 10000));
        List<NewNotesNodatabase> trips = ReflectionHelpers.getField(notes, "dbGpsList");
        int at = indexOf(trips, dateRaw);
        // The row is swiped only after its distance has been filled in.
        assertTrue(AppRun.waitFor(() -> trips.get(at).getDistance() != null, 5000));
        int before = rows(notes);
        View row = row(notes, at);
        SwipeLayout swipe = row.findViewById(R.id.swip);
        // Down at x = 600, moves left to 500 and 300, up at 300: a 300 px leftward drag that must
        // leave the SwipeLayout open.
        touch(swipe, MotionEvent.ACTION_DOWN, 600, 50);
        touch(swipe, MotionEvent.ACTION_MOVE, 500, 52);
        touch(swipe, MotionEvent.ACTION_MOVE, 300, 52);
        touch(swipe, MotionEvent.ACTION_UP, 300, 52);
        assertEquals(SwipeLayout.Status.Open, swipe.getOpenStatus());
        // delLy removes the row at once and removes the trip from NotesDataHelper.
        row.findViewById(R.id.delLy).performClick();
        assertEquals(before - 1, rows(notes));
        for (NewNotesNodatabase t : new NotesDataHelper(app()).getData()) {
            assertTrue(!dateRaw.equals(t.getDateRaw()));
        }
    }

    /** A row reused while its trip's track is still read shows the track of the trip it holds now. */
    @Test
    public void reusedRowDrawsTheTripItHolds() {
        // Two trips of different lengths, so their tracks and end markers differ.
        ShareRun.storeTrip(START, 600);
        ShareRun.storeTrip(START + 86400000L, 120);
        List<NewNotesNodatabase> trips = new NotesDataHelper(app()).getData();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter is driven directly, without the list, so the test decides which view is
        // reused.
        LvGspAdapter rows = new LvGspAdapter(host, trips);
        ListView parent = new ListView(host);
        // Position 1's track is read first in a fresh view, until its two markers show.
        MapView read = rows.getView(1, null, parent).findViewById(R.id.map);
        assertTrue(AppRun.waitFor(() -> read.getMap().getMarkers().size() == 2, 5000));

        // This view starts reading trip 0's track and is then rebound to position 1 while that
        // read is still under way.
        View reused = rows.getView(0, null, parent);
        rows.getView(1, reused, parent);
        MapView map = reused.findViewById(R.id.map);
        LatLng end = map.getMap().getMarkers().get(1).getPosition();
        android.util.LruCache<String, ?> tracks = ReflectionHelpers.getField(rows, "lruCache");
        // Trip 0's track reaching the cache marks the end of the earlier read.
        assertTrue(AppRun.waitFor(() -> tracks.get(trips.get(0).getDateRaw()) != null, 5000));
        // waitFor on a condition that is never true serves as a plain 500 ms pause; its result is
        // ignored, and any late draw of trip 0 would land within it.
        AppRun.waitFor(() -> false, 500);
        // The end marker must still be trip 1's, not trip 0's.
        assertEquals(end, map.getMap().getMarkers().get(1).getPosition());
    }

    /** The trip picker (type 1, the notes page alone): no empty tip over its trips, a tap opens the tapped trip, a rebuilt page is on the bus once. */
    @Test
    public void tripPickerShowsAndOpensItsTrips() {
        String dateRaw = ShareRun.storeTrip(START + 86400000L * 5, 120);
        activity_new_youji picker = openNotes(1);
        assertTrue(AppRun.waitFor(() -> rows(picker) == 1, 10000));
        // ll_no_notes_tip must stay hidden while the picker has trips.
        assertEquals(View.GONE, ((View) ReflectionHelpers.getField(picker, "ll_no_notes_tip")).getVisibility());
        notesList(picker).performItemClick(null, 0, 0);
        // A tap on row 0 starts a screen carrying the tapped trip's dateRaw.
        assertEquals(dateRaw, AppRun.nextScreen(picker.getActivity()).getStringExtra("dateRaw"));

        // Detaching must unregister the page from EventBus and attaching must register it again,
        // so it is on the bus only while attached.
        picker.getFragmentManager().beginTransaction().detach(picker).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(picker));
        picker.getFragmentManager().beginTransaction().attach(picker).commitNow();
        assertTrue(EventBus.getDefault().isRegistered(picker));
    }

    @Test
    public void tripMapOpensTheDetailWithItsPlaces() {
        String dateRaw = ShareRun.storeTrip(START + 86400000L * 9, 120);
        activity_new_youji notes = openNotes();
        assertTrue(AppRun.waitFor(() -> rows(notes) >= 1, 10000));
        List<NewNotesNodatabase> trips = ReflectionHelpers.getField(notes, "dbGpsList");
        int at = indexOf(trips, dateRaw);
        assertTrue(AppRun.waitFor(() -> trips.get(at).getStartPosition() != null && trips.get(at).getDistance() != null, 5000));
        // The trip's start position must equal the first city NotesDataHelper returns for this
        // dateRaw.
        assertTrue(AppRun.waitFor(() -> trips.get(at).getStartPosition().equals(
                new NotesDataHelper(app()).getCitiesByDateRaw(dateRaw)[0]), 5000));   // kept for the player
        MapView map = row(notes, at).findViewById(R.id.map);
        // A tap on the row's map, down and up at one point, opens the trip detail.
        touch(map, MotionEvent.ACTION_DOWN, 10, 10);
        touch(map, MotionEvent.ACTION_UP, 10, 10);
        Intent detail = AppRun.nextScreen(notes.getActivity());
        assertEquals(activity_detailed_trace.class.getName(), detail.getComponent().getClassName());
        assertEquals(dateRaw, detail.getStringExtra("dateRaw"));
        assertNotNull(detail.getStringExtra("kiloMeters"));
        // start is expected to hold a comma-separated position.
        assertTrue(detail.getStringExtra("start").contains(","));
    }
}
