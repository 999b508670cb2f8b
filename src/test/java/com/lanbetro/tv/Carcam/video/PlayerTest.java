/*
 * Drives the player screen (IjkVideoLocalActivity) and the screens and views around it under
 * Robolectric, on a clip copied from the camera. Before each test, AlbumTest.onCamera resets the
 * camera, puts the phone on its Wi-Fi and links the TCP service; localClip then copies the
 * camera's first loop clip whose name does not end in "P.MP4" into the gesture folder, and its
 * path is what the tests play, cut, share or delete. Time moves by idling the main looper (tick),
 * while AppRun.waitFor polls a condition until its timeout. Several tests write static fields of
 * Constant.CarRecordContant (mVideoInfo, strUrlPlay, bConnected) before acting, since the screens
 * read that shared state. Cut and merge read media only through ShadowMediaExtractor tracks that
 * track registers by path.
 */
package com.lanbetro.tv.Carcam.video;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.service.zzService;
import com.lanbetro.tv.Carcam.ui.share.ShareActivity;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoLocalActivity;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;
import com.lanbetro.tv.Carcam.ui.video.downloing_dialog;
import com.lanbetro.tv.Carcam.ui.video.process.VideoProcessActivity;
import com.lanbetro.tv.Carcam.ui.view.VideoPlayView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import de.greenrobot.event.EventBus;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player (IjkVideoLocalActivity) on a clip downloaded from the camera stand-in, and the other player parts. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Controller of the linked TCP service; kept so that endLink can end it after each test.
     */
    private ServiceController<TCPCommService> link;
    /**
     * Absolute path of the clip that localClip copied into the gesture folder; tests open it, read
     * its bytes, or expect it deleted.
     */
    private String clip;
    /**
     * Set by play(), so that fullScreenAndBack can destroy the very activity that play() built.
     */
    private ActivityController<IjkVideoLocalActivity> player;

    @Before
    public void camera() throws Exception {
        // Must come first: localClip downloads from the camera's host, which onCamera sets up.
        link = AlbumTest.onCamera();
        clip = AlbumTest.localClip(Constant.z_constant.Mp4_New_Gesture_path);
    }

    /** The link thread and TCPCommService's statics end with the test. */
    @After
    public void endLink() {
        AppRun.endLink(link);
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Advances the main looper's clock by the given seconds and runs the tasks that fall due, such
     * as the player's time and marker updates; tick(0) runs only the tasks already due.
     */
    private static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Casts the view to TextView, so the id must name a TextView or the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens a local clip as the violation tab does, and waits for its first frame. */
    private IjkVideoLocalActivity play() {
        // Gives no "type" extra, unlike the streamed clip in
        // deleteOfAnUnlistedStreamDeletesNothing, which passes type 1.
        Intent open = new Intent(app(), IjkVideoLocalActivity.class).putExtra("videourl", clip);
        player = Robolectric.buildActivity(IjkVideoLocalActivity.class, open).setup();
        IjkVideoLocalActivity p = player.get();
        IjkVideoView v = video(p);
        // Ready means playing with the progress spinner gone; the test fails if this takes more
        // than 10 s.
        assertTrue(AppRun.waitFor(() -> v.isPlaying() && p.findViewById(R.id.progress).getVisibility() == View.GONE, 10000));
        return p;
    }

    private static IjkVideoView video(Activity p) {
        return p.findViewById(R.id.video_view);
    }

    @Test
    public void playPauseTimeAndSeek() {
        IjkVideoLocalActivity p = play();
        IjkVideoView v = video(p);
        tick(3);
        // Three ticks have passed, so a longer clip shows that playback has not already ended.
        assertTrue(v.getDuration() > 3000);
        assertEquals(IjkVideoLocalActivity.millisToString(v.getDuration()), text(p, R.id.video_total_time));
        String shown = text(p, R.id.video_player_time);
        // The label may trail the position by up to one second; at a position of 3400 ms, either
        // millisToString(3400) or millisToString(2400) passes.
        assertTrue(shown, shown.equals(IjkVideoLocalActivity.millisToString(v.getCurrentPosition()))
                || shown.equals(IjkVideoLocalActivity.millisToString(v.getCurrentPosition() - 1000)));
        assertNotEquals("0:00", shown);
        SeekBar bar = p.findViewById(R.id.seekbar);
        assertTrue(bar.getProgress() > 0);

        p.findViewById(R.id.play_icon).performClick();
        assertFalse(v.isPlaying());
        // The position taken while paused must not move across the next two idle seconds.
        int at = v.getCurrentPosition();
        tick(2);
        assertEquals(at, v.getCurrentPosition());
        p.findViewById(R.id.play_icon).performClick();
        assertTrue(v.isPlaying());

        bar.setProgress(bar.getMax() / 2);
        // setProgress from code seeks nothing by itself, so the listener's stop-tracking call does
        // the seek; with a 20000 ms clip the position must land within 1000 ms of 10000.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(v.getDuration() / 2, v.getCurrentPosition(), 1000);

        // Resuming while a download runs asks first; confirmed, the time goes on again.
        p.findViewById(R.id.play_icon).performClick();
        tick(2);
        // A download marked running in mVideoInfo makes the next play press ask first;
        // dialog_btn_2 confirms, and the test then expects the flag cleared and playback going.
        VideoInfo download = new VideoInfo(clip, "download.MP4", clip, 0);
        download.isRunning = true;
        Constant.CarRecordContant.mVideoInfo = new ArrayList<>(Arrays.asList(download));
        p.findViewById(R.id.play_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_2).performClick();
        assertTrue(v.isPlaying());
        assertFalse(download.isRunning);
        String resumed = text(p, R.id.video_player_time);
        tick(2);
        // Two more seconds must change the time label, showing the clock runs again after the
        // confirmed resume.
        assertNotEquals(resumed, text(p, R.id.video_player_time));
    }

    /** The clip's trip, synced from the camera's GPS log, is drawn: the marker follows the playing time. */
    @Test
    public void gpsMarkerFollowsTheTime() throws Exception {
        String name = new File(clip).getName();
        // zzService reads mVideoInfo when the "ParseVideoList" event arrives, so the clip must be
        // listed before the event is posted.
        Constant.CarRecordContant.mVideoInfo = new ArrayList<>(Arrays.asList(
                new VideoInfo(name, name, clip, new File(clip).length())));
        Robolectric.buildService(zzService.class).create();
        EventBus.getDefault().post(new BusEvent("ParseVideoList"));
        NotesDataHelper notes = new NotesDataHelper(app());
        // Waits until a trip exists whose raw date is at or below the clip name's first 14
        // characters, found through getDateLowerTargetDateRaw.
        assertTrue(AppRun.waitFor(() -> notes.getDateLowerTargetDateRaw(name.substring(0, 14)) != null, 15000));
        // Stores the start and end cities for the first saved trip; the player is expected to show
        // the first of them in tv_location.
        notes.saveCities(notes.getData().get(0).getDateRaw(), "深圳市", "广州市");   // as the trip list's geocoding keeps them

        IjkVideoLocalActivity p = play();
        assertTrue(AppRun.waitFor(() -> "深圳市".equals(((TextView) p.findViewById(R.id.tv_location)).getText().toString()), 5000));
        MapView map = p.findViewById(R.id.AMapView);
        tick(1);
        // One marker, with the map's camera on it; three ticks later still one marker, now
        // elsewhere and still followed by the camera, so the marker is moved or replaced rather
        // than added.
        assertTrue(AppRun.waitFor(() -> map.getMap().getMarkers().size() == 1, 5000));
        LatLng first = map.getMap().getMarkers().get(0).getPosition();
        assertEquals(first, map.getMap().getCameraTarget());
        tick(3);
        assertEquals(1, map.getMap().getMarkers().size());
        LatLng later = map.getMap().getMarkers().get(0).getPosition();
        assertNotEquals(first, later);
        assertEquals(later, map.getMap().getCameraTarget());
    }

    @Test
    public void captureShareCutAndDelete() {
        IjkVideoLocalActivity p = play();
        tick(1);
        p.findViewById(R.id.camera_icon).performClick();
        tick(0);
        // The capture toast reads operation_success, a hyphen and the saved image's path;
        // stripping that prefix leaves the path, whose file must hold bytes.
        String toast = ShadowToast.getTextOfLatestToast();
        String prefix = p.getString(R.string.operation_success) + "-";
        assertTrue(toast, toast.startsWith(prefix + Constant.SDPath.IMAGE_CAPTURE_SD_PATH + "CAPTURE"));
        assertTrue(new File(toast.substring(prefix.length())).length() > 0);

        p.findViewById(R.id.share_btn).performClick();
        Intent share = AppRun.nextScreen(p);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Share and cut both receive the same local clip path, under the extras "path" and
        // "videourl".
        assertEquals(clip, share.getStringExtra("path"));
        assertEquals("video", share.getStringExtra("sentType"));

        p.findViewById(R.id.cut_btn).performClick();
        Intent cut = AppRun.nextScreen(p);
        assertEquals(VideoProcessActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(clip, cut.getStringExtra("videourl"));

        p.findViewById(R.id.del_localfile).performClick();
        // In this local mode, delete removes the clip file itself.
        assertFalse(new File(clip).exists());
    }

    /** A streamed clip that is not in the camera's clip list deletes no local file. */
    @Test
    public void deleteOfAnUnlistedStreamDeletesNothing() {
        String name = new File(clip).getName();
        // The clip is listed with size 0 while strUrlPlay names a file the camera does not list;
        // opened as a stream (type 1), delete must leave the local clip alone.
        Constant.CarRecordContant.mVideoInfo = new ArrayList<>(Arrays.asList(new VideoInfo(name, name, clip, 0)));
        Constant.CarRecordContant.strUrlPlay = "http://" + AppRun.cameraHost() + "/mp4/unlisted.MP4";
        Intent open = new Intent(app(), IjkVideoLocalActivity.class).putExtra("videourl", Constant.CarRecordContant.strUrlPlay).putExtra("type", 1);
        Robolectric.buildActivity(IjkVideoLocalActivity.class, open).setup().get().findViewById(R.id.del_localfile).performClick();
        assertTrue(new File(clip).exists());
    }

    /** Full screen and back; a closed player lets go of the bus and of the orientation sensor. */
    @Test
    public void fullScreenAndBack() throws Exception {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer there is nothing to register on; the next assertion shows the
        // player registered an orientation listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        IjkVideoLocalActivity p = play();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        // Android starts the player in the orientation its manifest entry asks for (Robolectric does not).
        p.setRequestedOrientation(p.getPackageManager().getActivityInfo(p.getComponentName(), 0).screenOrientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
        // rescan turns the screen landscape and swaps the portrait layout mainlv for mainlv2;
        // back2 reverses both without finishing.
        p.findViewById(R.id.rescan).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        assertEquals(View.GONE, p.findViewById(R.id.mainlv).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.mainlv2).getVisibility());
        p.findViewById(R.id.back2).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
        assertEquals(View.VISIBLE, p.findViewById(R.id.mainlv).getVisibility());
        assertFalse(p.isFinishing());
        p.findViewById(R.id.back).performClick();
        assertTrue(p.isFinishing());
        // Finishing does not run onDestroy, so the controller destroys the activity before the bus
        // and sensor listeners are checked.
        player.destroy();
        assertFalse(EventBus.getDefault().isRegistered(p));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /** Losing the camera's Wi-Fi shows the notice; its button closes the player and stops the notice. */
    @Test
    public void cameraLostNoticeClosesThePlayer() {
        IjkVideoLocalActivity p = play();
        PreferencesUtil prefs = new PreferencesUtil(app());
        // The notice appears only with isshowdialog set and bConnected false when the
        // "wifistatechange" event arrives.
        prefs.setBoolean("isshowdialog", true);
        Constant.CarRecordContant.bConnected = false;
        EventBus.getDefault().post(new BusEvent("wifistatechange"));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(p.getString(R.string.please_connect_machine),
                ((TextView) notice.findViewById(R.id.dialog_login_tv_1)).getText().toString());
        // dialog_btn_3 both finishes the player and writes isshowdialog false, so the notice does
        // not come back.
        notice.findViewById(R.id.dialog_btn_3).performClick();
        assertTrue(p.isFinishing());
        assertFalse(prefs.getBoolean("isshowdialog", true));
    }

    /** The violation tab's sync dialog: its percentage ends at 100 % with the covers counted. */
    @Test
    public void syncDialogPercentEndsAtHundred() throws Exception {
        JSONObject list = AlbumTest.list("alarmvideolist");
        String base = "http://" + AppRun.cameraHost() + "/";
        // Built from the first two alarm clips with cover and clip URLs from titlefolder and
        // mp4folder; a list of fewer than two clips makes getJSONObject throw.
        Set<OnlineVideoBean> beans = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            JSONObject item = list.getJSONArray("mp4data").getJSONObject(i);
            OnlineVideoBean bean = new OnlineVideoBean();
            bean.setFilename(item.getString("filename"));
            bean.setVideoType("alarmvideo");
            bean.setCover_url(base + list.getString("titlefolder") + "/" + item.getString("title"));
            bean.setMp4_url(base + list.getString("mp4folder") + "/" + item.getString("filename"));
            bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_Gesture_path);
            beans.add(bean);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        downloing_dialog d = new downloing_dialog(host);
        d.setVideoList(beans);
        // done[0] counts successful downloads, done[1] counts dismissals; an array lets the
        // anonymous callback change them.
        final int[] done = new int[2];
        d.setFragmentCallback(new downloing_dialog.FragmentCallback() {
            @Override
            public void OnDownLoadSuccess(String filename, String videoType) {
                done[0]++;
            }

            @Override
            public void OnDismiss() {
                done[1]++;
            }
        });
        d.show();
        // One dismissal ends the wait; by then both clips must have succeeded and the percentage
        // must read "100%".
        assertTrue(AppRun.waitFor(() -> done[1] == 1, 15000));
        assertEquals(2, done[0]);
        assertEquals("100%", ((TextView) d.findViewById(R.id.precent)).getText().toString());
    }

    /** The compound player view: play, pause, resume through its own button and status; its progress thread ends on release. */
    @Test
    public void videoPlayViewPlaysPausesResumes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayView view = new VideoPlayView(host, null, 0, 0);
        host.setContentView(view);
        view.setPath(clip);
        View button = view.findViewById(R.id.playBtn);
        button.performClick();
        IjkVideoView v = view.findViewById(R.id.video_view);
        assertTrue(AppRun.waitFor(() -> view.findViewById(R.id.seekbar).getVisibility() == View.VISIBLE, 10000));
        // Status 1 goes with playing and 2 with paused; each button press switches between the
        // two.
        assertEquals(1, view.getPlayStatus());
        assertTrue(v.isPlaying());
        button.performClick();
        assertEquals(2, view.getPlayStatus());
        assertFalse(v.isPlaying());
        button.performClick();
        assertEquals(1, view.getPlayStatus());
        assertTrue(v.isPlaying());
        view.Stop();
        view.Release();
        // Passes once no live thread has a stack frame naming VideoPlayView, or one of its inner
        // classes, within 2 s of Release.
        assertTrue(AppRun.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains(VideoPlayView.class.getName())), 2000));
    }

    /** The phone's media framework reading path: one track of these samples (Robolectric's extractor reads no file itself). */
    private static void track(String path, byte[] samples) {
        // Registers one 320x240 AVC track holding exactly these sample bytes for the path's data
        // source, so the output size of a cut or merge can be predicted.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 320, 240), samples);
    }

    private static boolean toasted(String prefix) {
        // Null-safe, since no toast may have been shown yet.
        String t = ShadowToast.getTextOfLatestToast();
        return t != null && t.startsWith(prefix);
    }

    /** The cut screen reads the clip's length; a cut over the whole clip leaves it whole, 0:05-0:15 writes a 10 s part beside it. */
    @Test
    public void cutScreenCutsAPartBesideTheClip() throws Exception {
        IjkVideoLocalActivity p = play();
        int duration = video(p).getDuration();
        p.findViewById(R.id.cut_btn).performClick();
        VideoProcessActivity cut = Robolectric.buildActivity(VideoProcessActivity.class, AppRun.nextScreen(p)).setup().get();
        // The cut screen shows the length rounded to whole seconds: a 14600 ms clip gives
        // millisToString(15000).
        assertEquals(IjkVideoLocalActivity.millisToString(Math.round(duration / 1000.0) * 1000),
                text(cut, R.id.tv_duration));
        byte[] source = Files.readAllBytes(new File(clip).toPath());
        // With the bars left at their defaults the cut spans the whole clip, fails, and must leave
        // the file byte for byte as read.
        track(clip, new byte[700]);
        cut.findViewById(R.id.btn_cut).performClick();
        assertTrue(AppRun.waitFor(() -> toasted(cut.getString(R.string.operation_fail)), 5000));
        assertArrayEquals(source, Files.readAllBytes(new File(clip).toPath()));

        ((SeekBar) cut.findViewById(R.id.sb_start)).setProgress(5);
        ((SeekBar) cut.findViewById(R.id.sb_end)).setProgress(15);
        cut.findViewById(R.id.btn_cut).performClick();
        assertTrue(AppRun.waitFor(() -> toasted(cut.getString(R.string.operation_success)), 5000));
        // The part is named from the clip's first 12 characters plus "05_10.MP4" and holds the 700
        // bytes of the registered track.
        File part = new File(new File(clip).getParent(), new File(clip).getName().substring(0, 12) + "05_10.MP4");
        assertEquals(700, part.length());
        assertEquals(part.getName(), text(cut, R.id.tv_pieces));
    }

    /** The home panel's merge: the downloaded loop clips, in name order, joined into one clip beside them. */
    @Test
    public void homePanelMergesTheLoopClips() throws Exception {
        File loop = new File(Constant.z_constant.Mp4_New_Loop_path);
        loop.mkdirs();
        // Empties the loop folder so that only the two files written below take part in the merge.
        for (File f : loop.listFiles()) {
            f.delete();
        }
        String[] names = {"20240615080100_60.MP4", "20240615080000_60.MP4"};
        for (int i = 0; i < names.length; i++) {
            Files.write(new File(loop, names[i]).toPath(), new byte[]{1});
            // i = 0 registers 100 bytes and i = 1 registers 200, so the merged size of 300 proves
            // both tracks were joined.
            track(new File(loop, names[i]).getAbsolutePath(), new byte[100 * (i + 1)]);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.centerBtn).performClick();
        // centerBtn opens the home panel's dialog, whose mergaBtn opens the merge screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.mergaBtn).performClick();
        VideoProcessActivity merge = Robolectric.buildActivity(VideoProcessActivity.class, AppRun.nextScreen(main)).setup().get();
        // The names are written in reverse, yet the screen lists them in name order, so the merge
        // sorts the files.
        assertEquals(names[1] + "\n" + names[0], text(merge, R.id.tv_pieces));
        merge.findViewById(R.id.btn_merge).performClick();
        assertTrue(AppRun.waitFor(() -> toasted(merge.getString(R.string.operation_success)), 5000));
        // The result takes the earlier clip's prefix and 120, the sum of the two "_60" suffixes.
        assertEquals(300, new File(loop, "20240615080000_120.MP4").length());
    }
}
