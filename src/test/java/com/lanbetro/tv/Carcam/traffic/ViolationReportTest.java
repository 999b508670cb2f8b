/*
 * Drives a violation report that starts from a local clip. clip() writes a placeholder mp4 and
 * registers its duration and frames with Robolectric's media retriever shadow, locate() feeds a
 * GPS fix, and slide, tap and pickPrefix work widgets through touch events. The tests follow a
 * clip from its violation-tab row through the address map, the three screenshots, the plate and
 * car, the cloud type list and the upload screen, checking the intent extras each screen hands on.
 * The upload tests read the filed report back with myReports() and rebuild the tab row to see its
 * status. Waiting uses either await, which advances the main looper, or AppRun.waitFor.
 */
package com.lanbetro.tv.Carcam.traffic;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.preview.activity_img_preview;
import com.lanbetro.tv.Carcam.ui.traffic.AddressMapActivity;
import com.lanbetro.tv.Carcam.ui.traffic.CaptureActivity;
import com.lanbetro.tv.Carcam.ui.traffic.Traffic_Activity;
import com.lanbetro.tv.Carcam.ui.traffic.Traffic_Type_Activity;
import com.lanbetro.tv.Carcam.ui.traffic.Traffic_UpLoad_Activity;
import com.lanbetro.tv.Carcam.ui.video.adapter.GridViewLoopVideoAdapterEx;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;
import com.lanbetro.tv.Carcam.ui.view.HorizontalListView;
import com.lanbetro.tv.Carcam.ui.view.dialog.DateTimeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A violation report from a local clip: its place, the three screenshots, the plate and the car, and the pickers. */
@RunWith(RobolectricTestRunner.class)
public class ViolationReportTest {

    /** The clip lasts 20 s; every whole second (and 1 ms, the key frame) has a frame 100+s pixels wide. */
    static final int CLIP_MS = 20000;

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void phone() {
        // Granted before each test, so no screen stops at a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screenshot and thumbnail folders are created up front because the tests poll for
        // files in them with exists().
        new File(Constant.z_constant.Mp4_Cut_path).mkdirs();
        new File(Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER).mkdirs();
    }

    /** A violation clip in the violation tab's folder, named by its recording time (now). */
    static File clip() throws Exception {
        File dir = new File(Constant.z_constant.Mp4_New_Gesture_path);
        dir.mkdirs();
        // The name is 14 digits of the current time followed by ".mp4". name(clip) later strips
        // the extension to build screenshot file names.
        File f = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".mp4");
        FileOutputStream out = new FileOutputStream(f);
        // 2048 zero bytes: the file only has to exist with a known length, which the upload test
        // compares with the downloaded video. Duration and frames come from the shadow
        // registrations below.
        out.write(new byte[2048]);
        out.close();
        // The duration is registered as the string "20000". The capture screen shows it formatted
        // by DateUtil.getTimemmss.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + CLIP_MS);
        // A 99 px frame at time 1000, apart from the whole-second frames. Retriever times are in
        // microseconds, so this is the 1 ms key frame named in the class comment.
        ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1000, Bitmap.createBitmap(99, 60, Bitmap.Config.ARGB_8888));
        // Registers 21 frames, at s × 1,000,000 µs for s = 0..20, each 100+s px wide. A picture's
        // width therefore tells its second: 110 px means 10 s.
        for (int s = 0; s <= CLIP_MS / 1000; s++) {
            ShadowMediaMetadataRetriever.addFrame(f.getPath(), s * 1000000L, Bitmap.createBitmap(100 + s, 60, Bitmap.Config.ARGB_8888));
        }
        return f;
    }

    /** The phone's position, as Android's location service reports it. */
    static void locate(double lat, double lon) {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed realtime are set to now, so the fix is current
        // by either clock. Accuracy is 5 m.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }

    /** Lets time pass on the main thread (delayed messages run) until the condition holds. */
    static boolean await(BooleanSupplier condition) {
        // At most 100 rounds, each advancing the main looper's clock by 100 ms, which allows up to
        // 10 s of simulated time. The 10 ms real sleep gives background threads time to run
        // between rounds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and reports failure.
                return false;
            }
        }
        // Checks once more after the loop, so the result reflects the final state whether the loop
        // stopped on success or on the round limit.
        return condition.getAsBoolean();
    }

    /** A finger put down and lifted at a fraction of the bar. */
    static void slide(SeekBar bar, int percent) {
        // x lies inside the padding. For a 200 px bar with 10 px padding on each side and percent
        // 50, avail is 180 and x = 10 + 90 = 100.
        int avail = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + avail * percent / 100f;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Progress must equal the percent exactly, which only lines up when the bar's max is 100.
        assertEquals(percent, bar.getProgress());
    }

    static void tap(View v) {
        // Both events go to the parent in its own coordinates, derived from the child's left and
        // top. The parent's touch handling then finds the child under the finger.
        View parent = (View) v.getParent();
        float x = v.getLeft() + v.getWidth() / 2f;
        float y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Picks a province in the plate-prefix grid and a letter in the row below it. */
    static void pickPrefix(Dialog dialog, String province, String letter) {
        GridView grid = dialog.findViewById(R.id.city_gv);
        // The clicked position is the province's index in the city_headers string array. The index
        // is -1 if the province is absent.
        int p = Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.city_headers)).indexOf(province);
        grid.performItemClick(null, p, p);
        HorizontalListView letters = dialog.findViewById(R.id.listview);
        // Idles the main looper so the letter row has its child cells before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < letters.getChildCount(); i++) {
            View cell = letters.getChildAt(i);
            if (letter.equals(((TextView) cell).getText().toString())) {
                tap(cell);
                return;
            }
        }
        // Fails with the number of cells found, so an empty letter row shows as 0.
        throw new AssertionError("no letter " + letter + " among " + letters.getChildCount());
    }

    /** The phone on a Wi-Fi network that reaches the cloud. */
    static void onWifi() {
        AppRun.onCameraWifi("Home-WiFi");
    }

    /** The logged-in user's reports on the cloud, newest first (the first page). */
    static com.alibaba.fastjson.JSONArray myReports() {
        final String[] box = new String[1];
        // Only page 1 is fetched. That is enough here, since each user in these tests files at
        // most one report.
        ApiUtils.getTrafficListex(AppRun.stringCallBack(box, 0), new PreferencesUtil(RuntimeEnvironment.getApplication()).getString("token", ""), 1);
        assertTrue(AppRun.waitFor(() -> box[0] != null, 5000));
        // The reports are under the reply's "data" key as a JSON array.
        return com.alibaba.fastjson.JSON.parseObject(box[0]).getJSONArray("data");
    }

    /** The violation tab's row of the clip. */
    static View tabRow(Activity tab, File clip) {
        OnlineVideoBean bean = new OnlineVideoBean();
        bean.setType(2);
        bean.setFilename(clip.getName());
        bean.setSetTargetFileDirectorPath(clip.getAbsolutePath());
        // A fresh one-item adapter and a throwaway ListView parent, so the row shows the clip's
        // status as read at this moment. Tests rebuild the row after each change instead of
        // reusing one.
        GridViewLoopVideoAdapterEx adapter = new GridViewLoopVideoAdapterEx(tab);
        adapter.setList(new ArrayList<>(Arrays.asList(bean)));
        return adapter.getView(0, null, new ListView(tab));
    }

    /** The type list from the cloud, its row with the given name tapped. */
    static Traffic_Type_Activity pickType(Intent toType, String name) {
        Traffic_Type_Activity tt = Robolectric.buildActivity(Traffic_Type_Activity.class, toType).setup().get();
        ListView types = tt.findViewById(R.id.listview);
        // The type screen must list exactly 6 cloud types before any row is searched.
        assertTrue(AppRun.waitFor(() -> types.getAdapter().getCount() == 6, 5000));
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View row = types.getAdapter().getView(i, null, types);
            if (name.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                types.performItemClick(row, i, i);
                return tt;
            }
        }
        throw new AssertionError("no type " + name);
    }

    static Traffic_Activity report(File clip, String address, String gps) {
        // The same three extras the address map hands on: the clip path, the address text, and gps
        // in lon,lat order.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Traffic_Activity.class)
                .putExtra("videourl", clip.getPath()).putExtra("address", address).putExtra("gps", gps);
        Traffic_Activity ta = Robolectric.buildActivity(Traffic_Activity.class, in).setup().get();
        ImageView preview = ta.findViewById(R.id.preview);
        // The report screen counts as ready once a frame of the clip shows in its preview.
        assertTrue(await(() -> preview.getDrawable() != null));
        return ta;
    }

    /** Selects a slot, moves the bar and takes the screenshot; waits until the "截图中..." dialog is gone. */
    static File shot(Traffic_Activity ta, int slotView, int slot, int percent, String name) {
        // The order matters. The slot is selected first so the screenshot lands in it, then the
        // bar moves, the looper idles so the seek is handled, and only then does cutLy take the
        // frame.
        ta.findViewById(slotView).performClick();
        slide(ta.findViewById(R.id.secSeekbar), percent);
        shadowOf(Looper.getMainLooper()).idle();
        ta.findViewById(R.id.cutLy).performClick();
        // Named by the clip name plus the slot number: slot 1 is "<clip name>1.jpg" in the cut
        // folder.
        File out = new File(Constant.z_constant.Mp4_Cut_path, name + slot + ".jpg");
        // Waits for both the file and the closing of the latest dialog, because the file can
        // appear before the screen is done with it.
        assertTrue(await(() -> out.exists() && !ShadowDialog.getLatestDialog().isShowing()));
        return out;
    }

    static String name(File clip) {
        // Cuts at the first dot, so "<14 digits>.mp4" gives the 14 digits.
        return clip.getName().substring(0, clip.getName().indexOf('.'));
    }

    /** Three screenshots (slot 1 at 50 %, slot 2 at 10 %, slot 3 at 90 %), then the form is confirmed. */
    static void threeShots(Traffic_Activity ta, File clip) {
        shot(ta, R.id.myvideo1, 1, 50, name(clip));
        shot(ta, R.id.myvideo2, 2, 10, name(clip));
        shot(ta, R.id.myvideo3, 3, 90, name(clip));
        ta.findViewById(R.id.configBtn).performClick();
        // With all three slots filled, confirm reveals the entry form enterInfoLy.
        assertEquals(View.VISIBLE, ta.findViewById(R.id.enterInfoLy).getVisibility());
    }

    @Test
    public void reportButtonLocatesThePlaceThenOpensTheReport() throws Exception {
        File clip = clip();
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        // The upload button on the tab row leads to the address map, not straight to the report
        // form.
        tabRow(tab, clip).findViewById(R.id.upbtn).performClick();
        Intent toMap = AppRun.nextScreen(tab);
        assertEquals(AddressMapActivity.class.getName(), toMap.getComponent().getClassName());

        AddressMapActivity map = Robolectric.buildActivity(AddressMapActivity.class, toMap).setup().get();
        TextView address = map.findViewById(R.id.addressTv);
        // Pressed before any fix, confirm only shows the waiting toast and stays on the map.
        map.findViewById(R.id.rightTvBtn).performClick();
        assertEquals("正在获取违章地点，请稍候", ShadowToast.getTextOfLatestToast());
        locate(30.27415, 120.15515);
        // The address text is lon,lat with six decimals, so 120.15515 shows as 120.155150. The gps
        // extra keeps the plain double form.
        assertTrue(AppRun.waitFor(() -> address.getText().toString().equals("120.155150,30.274150"), 2000));
        map.findViewById(R.id.rightTvBtn).performClick();

        Intent toReport = AppRun.nextScreen(map);
        assertEquals(Traffic_Activity.class.getName(), toReport.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), toReport.getStringExtra("videourl"));
        assertEquals("120.155150,30.274150", toReport.getStringExtra("address"));
        assertEquals("120.15515,30.27415", toReport.getStringExtra("gps"));
        // The map closes itself once it has handed on the report.
        assertTrue(map.isFinishing());
    }

    @Test
    public void screenshotsPlateAndCarGoOnToTheTypeStep() throws Exception {
        File clip = clip();
        Traffic_Activity ta = report(clip, "杭州西湖", "120.15515,30.27415");
        File first = shot(ta, R.id.myvideo1, 1, 50, name(clip));
        shot(ta, R.id.myvideo2, 2, 10, name(clip));
        ta.findViewById(R.id.configBtn).performClick();
        // With only two slots filled, confirm refuses with a toast and the form stays as it was.
        assertEquals("未选择违章后截图", ShadowToast.getTextOfLatestToast());
        shot(ta, R.id.myvideo3, 3, 90, name(clip));

        // a taken slot opens its picture: the frame at 10 s (110 px wide)
        ta.findViewById(R.id.myvideo1).performClick();
        // Pressing a slot that already has a screenshot opens the preview screen, not a new
        // capture.
        Intent toPreview = AppRun.nextScreen(ta);
        assertEquals(activity_img_preview.class.getName(), toPreview.getComponent().getClassName());
        assertEquals("file://" + first.getPath(), ((Data) toPreview.getSerializableExtra("item")).getUrl());
        activity_img_preview preview = Robolectric.buildActivity(activity_img_preview.class, toPreview).setup().get();
        ImageView picture = preview.findViewById(R.id.img);
        // Slot 1 was taken at 50 % of the 20000 ms bar, which is 10 s and gives the 110 px width.
        assertTrue(AppRun.waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 110, 3000));

        ta.findViewById(R.id.configBtn).performClick();
        // The second confirm, with all three shots taken, turns the button into the plate-and-car
        // confirmation.
        assertEquals("确认车牌号与车型", ((TextView) ta.findViewById(R.id.configBtn)).getText().toString());
        ta.findViewById(R.id.selBtn).performClick();
        Dialog prefix = ShadowDialog.getLatestDialog();
        pickPrefix(prefix, "浙", "A");
        // Picking a letter closes the prefix dialog.
        assertFalse(prefix.isShowing());
        ((TextView) ta.findViewById(R.id.numEdt)).setText(" b12345 ");
        // bigtype is the car kind that travels as carType "2".
        ta.findViewById(R.id.bigtype).performClick();
        ta.findViewById(R.id.configBtn).performClick();

        Intent toType = AppRun.nextScreen(ta);
        assertEquals(Traffic_Type_Activity.class.getName(), toType.getComponent().getClassName());
        assertEquals(1, toType.getIntExtra("type", 0));
        assertEquals("浙AB12345", toType.getStringExtra("chepai"));
        assertEquals("2", toType.getStringExtra("carType"));
        // pictures in the order of their times: slot 2 (2 s), slot 1 (10 s), slot 3 (18 s)
        String cut = Constant.z_constant.Mp4_Cut_path + "/" + name(clip);
        assertEquals(cut + "2.jpg", toType.getStringExtra("img1"));
        assertEquals(cut + "1.jpg", toType.getStringExtra("img2"));
        assertEquals(cut + "3.jpg", toType.getStringExtra("img3"));
        assertEquals(clip.getPath(), toType.getStringExtra("videourl"));
        assertEquals("杭州西湖", toType.getStringExtra("address"));
        assertEquals("120.15515,30.27415", toType.getStringExtra("gps"));
    }

    @Test
    public void placeChosenAgainGoesOnToTheNextStep() throws Exception {
        File clip = clip();
        Traffic_Activity ta = report(clip, "杭州西湖", "120.15515,30.27415");
        threeShots(ta, clip);
        // Tapping the place line asks the map for a result with request code 4.
        ta.findViewById(R.id.gpstv).performClick();
        ShadowActivity.IntentForResult forPlace = shadowOf(ta).getNextStartedActivityForResult();
        assertEquals(4, forPlace.requestCode);

        // Built from the very intent the report screen sent. The map then finishes with RESULT_OK
        // instead of opening a new report, as it did in the first test.
        AddressMapActivity map = Robolectric.buildActivity(AddressMapActivity.class, forPlace.intent).setup().get();
        locate(31.2304, 121.4737);
        TextView address = map.findViewById(R.id.addressTv);
        assertTrue(AppRun.waitFor(() -> address.getText().toString().equals("121.473700,31.230400"), 2000));
        map.findViewById(R.id.rightTvBtn).performClick();
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // The map's result intent is handed to the report screen by hand, and gpstv takes its text
        // from it.
        shadowOf(ta).receiveResult(forPlace.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("121.473700,31.230400", ((TextView) ta.findViewById(R.id.gpstv)).getText().toString());

        ((TextView) ta.findViewById(R.id.numEdt)).setText("A12345");
        ta.findViewById(R.id.configBtn).performClick();
        Intent toType = AppRun.nextScreen(ta);
        assertEquals("121.473700,31.230400", toType.getStringExtra("address"));
        // Both values are replaced: address with the six-decimal text, gps with the plain form
        // 121.4737,31.2304.
        assertEquals("121.4737,31.2304", toType.getStringExtra("gps"));
    }

    @Test
    public void captureFromThumbnailsReturnsResultThree() throws Exception {
        File clip = clip();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // num 2 goes with the clip path, and the screenshot is then expected as 2.jpg in the cut
        // folder.
        Intent in = new Intent(host, CaptureActivity.class).putExtra("num", 2).putExtra("videourl", clip.getPath());
        CaptureActivity ca = Robolectric.buildActivity(CaptureActivity.class, in).setup().get();
        ListView thumbs = ca.findViewById(R.id.imagsList);
        // one thumbnail every 2 s of the 20 s clip
        assertTrue(await(() -> thumbs.getAdapter().getCount() == 10 && !ShadowDialog.getLatestDialog().isShowing()));
        // The time label is the 20000 ms duration formatted by DateUtil.getTimemmss.
        assertEquals(DateUtil.getTimemmss("" + CLIP_MS), ((TextView) ca.findViewById(R.id.time)).getText().toString());
        // Thumbnails are named by their second, so the ten run from 2.jpg to 20.jpg.
        assertEquals(Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER + "2.jpg", thumbs.getAdapter().getItem(0));
        assertTrue(new File(Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER + "20.jpg").exists());

        File out = new File(Constant.z_constant.Mp4_Cut_path, "2.jpg");
        // Deleted first, so the exists() wait below can only pass on a newly written screenshot.
        out.delete();
        // On this screen, sliding alone takes the shot: 25 % of 20 s is 5 s.
        slide(ca.findViewById(R.id.secSeekbar), 25);
        assertTrue(await(() -> out.exists() && !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(out.getPath(), ca.findViewById(R.id.preview).getTag());
        ca.findViewById(R.id.preview).performClick();
        assertEquals("file://" + out.getPath(), ((Data) AppRun.nextScreen(ca).getSerializableExtra("item")).getUrl());

        ca.findViewById(R.id.rightTvBtn).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Confirm ends the screen with result code 3 rather than RESULT_OK.
        assertEquals(3, shadowOf(ca).getResultCode());
        assertTrue(ca.isFinishing());

        // a clip with no duration opens with no thumbnails
        in.putExtra("videourl", clip.getPath() + ".part");
        // The ".part" path has no registered metadata, so there is no duration. The loading dialog
        // still closes, and the list stays empty.
        CaptureActivity none = Robolectric.buildActivity(CaptureActivity.class, in).setup().get();
        assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(0, ((ListView) none.findViewById(R.id.imagsList)).getAdapter().getCount());
    }

    @Test
    public void dateTimeDialogPicksThePlatePrefix() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DateTimeDialog dialog = new DateTimeDialog(host);
        final List<String> picked = new ArrayList<>();
        // The listener receives the province and the letter joined, as "粤B".
        dialog.setListener(picked::add);
        dialog.show();
        pickPrefix(dialog, "粤", "B");
        assertEquals(Arrays.asList("粤B"), picked);
        // The dialog closes itself after the pick.
        assertFalse(dialog.isShowing());
    }
    @Test
    public void typePickedFromTheCloudListComesBackToTheReport() throws Exception {
        AppRun.cloud();
        onWifi();
        Traffic_Activity ta = report(clip(), "杭州西湖", "120.15515,30.27415");
        ta.findViewById(R.id.selTypeTv).performClick();
        ShadowActivity.IntentForResult forType = shadowOf(ta).getNextStartedActivityForResult();
        // Choosing a type uses request code 1.
        assertEquals(1, forType.requestCode);
        Traffic_Type_Activity tt = pickType(forType.intent, "逆行");
        // the user goes back with the pick
        tt.onBackPressed();
        // The type screen's result code and intent are handed to the report screen by hand.
        shadowOf(ta).receiveResult(forType.intent, shadowOf(tt).getResultCode(), shadowOf(tt).getResultIntent());
        assertEquals("逆行", ((TextView) ta.findViewById(R.id.selTypeTv)).getText().toString());
        // The report screen keeps the pick's code in weizType: "3" for 逆行.
        assertEquals("3", ta.weizType);
    }

    @Test
    public void uploadSendsClipAndPicturesToTheCloudAndMarksTheClip() throws Exception {
        AppRun.loggedIn("13700000001");
        onWifi();
        File clip = clip();
        Traffic_Activity ta = report(clip, "杭州西湖", "120.15515,30.27415");
        threeShots(ta, clip);
        ta.findViewById(R.id.selBtn).performClick();
        pickPrefix(ShadowDialog.getLatestDialog(), "浙", "A");
        ((TextView) ta.findViewById(R.id.numEdt)).setText("C7O1I8");
        ta.findViewById(R.id.configBtn).performClick();
        Traffic_Type_Activity tt = pickType(AppRun.nextScreen(ta), "闯红灯");
        tt.findViewById(R.id.configBtn).performClick();
        Intent toUpload = AppRun.nextScreen(tt);
        assertEquals(Traffic_UpLoad_Activity.class.getName(), toUpload.getComponent().getClassName());

        // on Wi-Fi the upload starts by itself
        Traffic_UpLoad_Activity tu = Robolectric.buildActivity(Traffic_UpLoad_Activity.class, toUpload).setup().get();
        TextView upbtn = tu.findViewById(R.id.upbtn);
        // Success shows as the button text changing to 我知道了, while await advances the looper
        // during the upload.
        assertTrue(await(() -> upbtn.getText().toString().equals("我知道了")));
        assertEquals("上报成功,在上报历史中可查看受理状态", ((TextView) tu.findViewById(R.id.filesize)).getText().toString());

        com.alibaba.fastjson.JSONObject sent = myReports().getJSONObject(0);
        assertEquals("浙AC70118", sent.getString("cnum")); // O and I read as 0 and 1
        // 闯红灯 is filed as ctype "1".
        assertEquals("1", sent.getString("ctype"));
        assertEquals("杭州西湖", sent.getString("cadd"));
        assertEquals("120.15515,30.27415", sent.getString("gps"));
        // The video and pictures are fetched back by URL and compared by byte length with the
        // local files, such as the clip's 2048 bytes.
        assertEquals(clip.length(), AppRun.get(sent.getString("video")).length);
        String[] pictures = sent.getString("cimg").split(",");
        assertEquals(3, pictures.length);
        String cut = Constant.z_constant.Mp4_Cut_path + "/" + name(clip);
        // The cimg list follows time order: the first entry is slot 2 (10 %) and the third is slot
        // 3 (90 %).
        assertEquals(new File(cut + "2.jpg").length(), AppRun.get(pictures[0]).length);
        assertEquals(new File(cut + "3.jpg").length(), AppRun.get(pictures[2]).length);

        // the clip's row in the violation tab now reads "reported"
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        View row = tabRow(tab, clip);
        assertEquals("已上报", ((TextView) row.findViewById(R.id.upText)).getText().toString());
        // Once a clip is reported, its row hides the upload button.
        assertEquals(View.GONE, row.findViewById(R.id.upbtn).getVisibility());
        upbtn.performClick();
        // Pressing 我知道了 closes the upload screen.
        assertTrue(tu.isFinishing());
    }

    @Test
    public void cancelledReportResumesFromTheEditedRow() throws Exception {
        AppRun.loggedIn("13700000002");
        File clip = clip();
        Traffic_Activity ta = report(clip, "上海外滩", "121.4737,31.2304");
        threeShots(ta, clip);
        ((TextView) ta.findViewById(R.id.numEdt)).setText("B88888");
        ta.findViewById(R.id.configBtn).performClick();
        Traffic_Type_Activity tt = pickType(AppRun.nextScreen(ta), "违法停车");
        tt.findViewById(R.id.configBtn).performClick();

        // off Wi-Fi nothing starts; the user leaves for later
        Traffic_UpLoad_Activity tu = Robolectric.buildActivity(Traffic_UpLoad_Activity.class, AppRun.nextScreen(tt)).setup().get();
        // The button stays at 立即上报 because no upload has started.
        assertEquals("立即上报", ((TextView) tu.findViewById(R.id.upbtn)).getText().toString());
        tu.findViewById(R.id.cancelbtn).performClick();
        assertTrue(tu.isFinishing());

        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        View row = tabRow(tab, clip);
        // After cancelling, the row reads 已编辑. Its haveupLy reopens the upload screen for the
        // saved report, found by file name.
        assertEquals("已编辑", ((TextView) row.findViewById(R.id.upText)).getText().toString());
        row.findViewById(R.id.haveupLy).performClick();
        Intent resume = AppRun.nextScreen(tab);
        assertEquals(clip.getName(), resume.getStringExtra("filename"));

        // On Wi-Fi, in a locale that writes 45,7 %, it starts; cancelled once the clip is up, it files
        // nothing, and started again it files the report once.
        onWifi();
        Locale locale = Locale.getDefault();
        // The default locale is swapped to German, which writes decimals with a comma. It is
        // restored in finally, so later tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            Traffic_UpLoad_Activity again = Robolectric.buildActivity(Traffic_UpLoad_Activity.class, resume).setup().get();
            TextView upbtn = again.findViewById(R.id.upbtn);
            // Runs main-looper tasks one at a time, sleeping 5 ms when idle, so the test stops as
            // soon as videoUrl is set and before later queued steps run. The 10 s bound is real
            // time.
            for (long until = System.currentTimeMillis() + 10000; again.videoUrl == null && System.currentTimeMillis() < until; ) {
                if (shadowOf(Looper.getMainLooper()).isIdle()) {
                    Thread.sleep(5);
                } else {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
            // While the upload is under way, the button reads 取消上报.
            assertEquals("取消上报", upbtn.getText().toString());
            upbtn.performClick();
            // Waits until f3image is set after the cancel, then checks that nothing was filed.
            assertTrue(await(() -> again.f3image != null));
            assertEquals(0, myReports().size());
            assertEquals("立即上报", upbtn.getText().toString());
            upbtn.performClick();
            assertTrue(await(() -> upbtn.getText().toString().equals("我知道了")));
        } finally {
            Locale.setDefault(locale);
        }
        // Exactly one report, so the cancelled run filed nothing and the restarted run filed once.
        assertEquals(1, myReports().size());
        com.alibaba.fastjson.JSONObject sent = myReports().getJSONObject(0);
        // No prefix was picked in this test, so the plate is just the typed B88888.
        assertEquals("B88888", sent.getString("cnum"));
        // 违法停车 is filed as ctype "2".
        assertEquals("2", sent.getString("ctype"));
        assertEquals("上海外滩", sent.getString("cadd"));
        assertEquals("已上报", ((TextView) tabRow(tab, clip).findViewById(R.id.upText)).getText().toString());
    }
}
