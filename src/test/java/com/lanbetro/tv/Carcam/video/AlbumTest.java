package com.lanbetro.tv.Carcam.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.service.zzService;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoLocalActivity;
import com.lanbetro.tv.Carcam.ui.video.VideoBrowseActivity;
import com.lanbetro.tv.Carcam.ui.view.dialog.ProgressDialg;

import org.json.JSONArray;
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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The camera's video album (VideoBrowseActivity) with the camera stand-in: lists, tabs, refresh, play, downloads. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    private ServiceController<TCPCommService> link;
    private TCPCommService tcp;
    private ActivityController<VideoBrowseActivity> album;

    @Before
    public void camera() {
        link = onCamera();
        tcp = link.get();
    }

    /** The link thread and TCPCommService's statics end with the test. */
    @After
    public void endLink() {
        AppRun.endLink(link);
    }

    /** Opens the album as TabCarcam's album button does and waits for its three lists. */
    private VideoBrowseActivity open() {
        album = Robolectric.buildActivity(VideoBrowseActivity.class).setup();
        assertTrue(AppRun.waitFor(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof ProgressDialg && !d.isShowing();
        }, 15000));
        return album.get();
    }

    private static GridView page(VideoBrowseActivity a, int tab, int grid) {
        a.findViewById(tab).performClick();
        assertTrue(AppRun.waitFor(() -> a.findViewById(grid) != null, 2000));
        return a.findViewById(grid);
    }

    private static int count(JSONArray clips, String key, String value, boolean equal) throws Exception {
        int n = 0;
        for (int i = 0; i < clips.length(); i++) {
            String v = clips.getJSONObject(i).getString(key);
            n += (key.equals("filename") ? v.endsWith(value) : v.equalsIgnoreCase(value)) == equal ? 1 : 0;
        }
        return n;
    }

    private static String name(GridView grid, int position) {
        return ((com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean) grid.getAdapter().getItem(position)).getFilename();
    }

    @Test
    public void listsTabsAndTapPlays() throws Exception {
        VideoBrowseActivity a = open();
        JSONArray alarm = clips("alarmvideolist");
        JSONArray common = clips("commonvideolist");
        int relate = count(alarm, "trigger", "A", false);
        int exception = count(alarm, "trigger", "A", true);
        int loop = count(common, "filename", "P.MP4", false);
        assertTrue(relate > 0 && exception > 0 && loop > 0);
        assertEquals(relate, page(a, R.id.container_navi_relate, R.id.gv_relate).getAdapter().getCount());
        assertEquals(exception, page(a, R.id.container_navi_exception, R.id.gv_exception).getAdapter().getCount());
        GridView gv = page(a, R.id.container_navi_loop, R.id.gv_loop);
        assertEquals(loop, gv.getAdapter().getCount());
        ViewPager vp = a.findViewById(R.id.vp_video);
        assertEquals(2, vp.getCurrentItem());
        assertEquals(a.getResources().getColor(R.color.white), ((TextView) a.findViewById(R.id.tv_loop)).getCurrentTextColor());
        assertEquals(a.getResources().getColor(R.color.light_gray), ((TextView) a.findViewById(R.id.tv_relate)).getCurrentTextColor());

        gv.performItemClick(null, 0, 0);
        Intent play = AppRun.nextScreen(a);
        assertEquals(IjkVideoLocalActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://" + AppRun.cameraHost() + "/" + list("commonvideolist").getString("mp4folder")
                + "/" + name(gv, 0), play.getStringExtra("videourl"));
        assertEquals(1, play.getIntExtra("type", -1));
    }

    /** A pull on the loop page asks the camera again: a clip deleted on the camera leaves the grid. */
    @Test
    public void pullToRefreshReloadsThePage() throws Exception {
        VideoBrowseActivity a = open();
        GridView gv = page(a, R.id.container_navi_loop, R.id.gv_loop);
        int before = gv.getAdapter().getCount();
        String gone = name(gv, 0);
        tcp.DeleteCarcamMediaFile(gone, TCPCommandConstant.CarcamFileType.Common_Video);
        assertTrue(AppRun.waitFor(() -> !listed("commonvideolist", gone), 5000));
        pull(a.findViewById(R.id.XrefreshLoop));
        assertTrue(AppRun.waitFor(() -> gv.getAdapter().getCount() == before - 1, 10000));
    }

    /** A finger pulling the view down. */
    private static void pull(View pull) {
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 900; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** The camera answers "BackVideoSend" with its rear camera: the fourth tab shows its clips, a tap plays one. */
    @Test
    public void rearCameraTabShowsAndPlays() throws Exception {
        VideoBrowseActivity a = open();
        assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.container_navi_secondCamera).getVisibility() == View.VISIBLE, 10000));
        JSONArray back = clips("backcommonvideolist");
        assertTrue(back.length() > 0);
        GridView gv = page(a, R.id.container_navi_secondCamera, R.id.gv_secondary_camera);
        assertEquals(3, ((ViewPager) a.findViewById(R.id.vp_video)).getCurrentItem());
        assertTrue(AppRun.waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == back.length(), 10000));
        assertEquals(a.getResources().getColor(R.color.white), ((TextView) a.findViewById(R.id.tv_second_camera)).getCurrentTextColor());
        gv.performItemClick(null, 0, 0);
        Intent play = AppRun.nextScreen(a);
        assertEquals(IjkVideoLocalActivity.class.getName(), play.getComponent().getClassName());
        String clip = back.getJSONObject(0).getString("filename");
        assertTrue(play.getStringExtra("videourl").endsWith("/" + clip));

        // The player's download sends the rear clip back: it lands in the loop clips' folder and stays on the camera.
        File got = new File(Constant.z_constant.Mp4_New_Loop_path, clip);
        got.delete();
        album.pause().stop().saveInstanceState(new Bundle());
        Robolectric.buildActivity(IjkVideoLocalActivity.class, play).setup().get().findViewById(R.id.downloadBtn).performClick();
        album.restart().resume();
        assertTrue(AppRun.waitFor(got::exists, 15000));
        assertFalse(AppRun.waitFor(() -> !listed("backcommonvideolist", clip), 2000));
    }

    /** The album hands the camera's clips to zzService, which saves the GPS log's trips of more than 60 points, each once; the stopped service leaves the bus. */
    @Test
    public void openingSyncsTheTrips() {
        ServiceController<zzService> sync = Robolectric.buildService(zzService.class).create();
        open();
        NotesDataHelper notes = new NotesDataHelper(RuntimeEnvironment.getApplication());
        assertTrue(AppRun.waitFor(() -> notes.getData().size() == 1, 15000));
        // the log's second trip has 40 points: not a trip
        NewNotesNodatabase trip = notes.getData().get(0);
        assertEquals("20240615080000", trip.getDateRaw());
        assertEquals("06-15", trip.getDate());
        assertEquals("149", trip.getTimeConsumeSeconds());
        String path = new String(notes.getBytePathByDateRaw("20240615080000"), StandardCharsets.ISO_8859_1);
        assertEquals(150, path.split("!").length);
        assertTrue(path.startsWith("20240615080000,2232.50000,N,11356.00000,E,"));
        album.pause().stop().destroy();
        open();
        assertFalse(AppRun.waitFor(() -> notes.getData().size() > 1, 3000));
        sync.destroy();
        assertFalse(EventBus.getDefault().isRegistered(sync.get()));
    }

    /** Choose a relate and a loop clip, download: each lands in its page's folder and is deleted on the camera. */
    @Test
    public void selectAndDownload() throws Exception {
        VideoBrowseActivity a = open();
        a.findViewById(R.id.share_container).performClick();
        assertEquals(a.getString(R.string.cancel), ((TextView) a.findViewById(R.id.tv_change_mode)).getText().toString());
        GridView relate = page(a, R.id.container_navi_relate, R.id.gv_relate);
        String relateName = name(relate, 0);
        relate.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, relate.getAdapter().getView(0, null, relate).findViewById(R.id.gouzi).getVisibility());
        GridView loop = page(a, R.id.container_navi_loop, R.id.gv_loop);
        String loopName = name(loop, 0);
        loop.performItemClick(null, 0, 0);
        int loopBefore = loop.getAdapter().getCount();

        a.findViewById(R.id.backRl).performClick();
        File relateFile = new File(Constant.z_constant.Mp4_New_Gesture_path, relateName);
        File loopFile = new File(Constant.z_constant.Mp4_New_Loop_path, loopName);
        assertTrue(AppRun.waitFor(() -> relateFile.exists() && loopFile.exists(), 15000));
        assertTrue(AppRun.waitFor(() -> !listed("alarmvideolist", relateName)
                && !listed("commonvideolist", loopName), 10000));
        assertTrue(AppRun.waitFor(() -> loop.getAdapter().getCount() == loopBefore - 1, 15000));
        assertEquals(a.getString(R.string.choose), ((TextView) a.findViewById(R.id.tv_change_mode)).getText().toString());
        assertTrue(new File(Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER, StringUtil.getNameWithoutMP4(relateName)).exists());

        // Multi-select has ended, so a pull asks the camera again.
        String gone = name(loop, 0);
        tcp.DeleteCarcamMediaFile(gone, TCPCommandConstant.CarcamFileType.Common_Video);
        assertTrue(AppRun.waitFor(() -> !listed("commonvideolist", gone), 5000));
        pull(a.findViewById(R.id.XrefreshLoop));
        assertTrue(AppRun.waitFor(() -> loop.getAdapter().getCount() == loopBefore - 2, 10000));
    }

    /**
     * The player's download button sends the clip back: the album downloads it into its page's
     * folder when in front again, and deletes it on the camera; the player's local copy stays.
     */
    @Test
    public void downloadFromThePlayer() throws Exception {
        VideoBrowseActivity a = open();
        GridView gv = page(a, R.id.container_navi_exception, R.id.gv_exception);
        String clip = name(gv, 0);
        gv.performItemClick(null, 0, 0);
        Intent play = AppRun.nextScreen(a);
        album.pause().stop().saveInstanceState(new Bundle());

        File local = new File(localClip(Constant.z_constant.Mp4_New_Loop_path));
        Constant.CarRecordContant.mVideoInfo = new ArrayList<>(Arrays.asList(
                new VideoInfo(local.getName(), local.getName(), local.getAbsolutePath(), local.length())));
        IjkVideoLocalActivity player = Robolectric.buildActivity(IjkVideoLocalActivity.class, play).setup().get();
        player.findViewById(R.id.downloadBtn).performClick();
        assertTrue(player.isFinishing());
        assertTrue(local.exists());

        album.restart().resume();
        File got = new File(Constant.z_constant.Mp4_New_Exception_path, clip);
        assertTrue(AppRun.waitFor(got::exists, 15000));
        assertTrue(AppRun.waitFor(() -> !listed("alarmvideolist", clip), 10000));
    }

    /* The camera around the album and player tests: its stand-in, its Wi-Fi, its TCP service, its files. */

    /**
     * The camera stand-in as from the factory, the phone on its Wi-Fi, and Android running the
     * app's TCP service (started, linked to the camera) for the screens that bind it. Destroy the
     * returned controller at the end of the test.
     */
    static ServiceController<TCPCommService> onCamera() {
        standin.CameraStandIn.reset();
        AppRun.onCameraWifi("M-CAM01");
        return AppRun.cameraLink();
    }

    /** The camera's list for cmd (commonvideolist, alarmvideolist, backcommonvideolist). */
    static JSONObject list(String cmd) throws Exception {
        return new JSONObject(AppRun.cameraPage("/ini.htm?cmd=" + cmd));
    }

    static JSONArray clips(String cmd) throws Exception {
        return list(cmd).getJSONArray("mp4data");
    }

    /** Whether the camera still lists the clip. */
    static boolean listed(String cmd, String filename) {
        try {
            JSONArray a = clips(cmd);
            for (int i = 0; i < a.length(); i++) {
                if (a.getJSONObject(i).getString("filename").equals(filename)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A loop clip of the camera copied into folder, as a download leaves it; its local path. */
    static String localClip(String folder) throws Exception {
        JSONObject list = list("commonvideolist");
        JSONArray a = list.getJSONArray("mp4data");
        for (int i = 0; i < a.length(); i++) {
            String name = a.getJSONObject(i).getString("filename");
            if (!name.endsWith("P.MP4")) {
                File f = new File(folder, name);
                f.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(f)) {
                    out.write(AppRun.get("http://" + AppRun.cameraHost() + "/" + list.getString("mp4folder") + "/" + name));
                }
                return f.getAbsolutePath();
            }
        }
        throw new IllegalStateException("no loop clip on the camera");
    }
}
