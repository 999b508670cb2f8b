/*
 * Robolectric tests of the live tab while the app is linked to the simulated camera through
 * TCPCommService. live() resets the camera's state, points the app's camera address at
 * AppRun.cameraHost() and starts the service. It then joins the camera's Wi-Fi, links, and waits
 * first for every machine_ini_fields setting to reach the prefs, then for the stream to show. The
 * link is kept in a field so the @After method ends it. Tests check the front stream and labels,
 * mute reaching the camera, snapshots, play/pause, the rear stream, the full player, and mute with
 * no link.
 */
package com.lanbetro.tv.Carcam.home;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoActivity;

import org.junit.After;
import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.VLCApplication;
import org.robolectric.android.controller.ServiceController;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live tab on the camera's Wi-Fi, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    private MainActivity main;
    /**
     * Set by live() or by the second pass of the no-link test; ended after each test.
     */
    private ServiceController<TCPCommService> link;

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The link thread and TCPCommService's statics end with the test. */
    @After
    public void endLink() {
        AppRun.endLink(link);
    }

    /**
     * The home screen on the camera's Wi-Fi (the settings copied on joining), then the live tab;
     * returns once the stream shows.
     */
    private View live() {
        // The camera's state is reset first so settings changed by an earlier test do not carry
        // over.
        standin.CameraStandIn.reset();
        // the app's camera address (the real camera's own) is the stand-in's
        VLCApplication.getInstrance().ip = AppRun.cameraHost();
        link = AppRun.cameraService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity is built before the Wi-Fi join and the link, and the test waits for the
        // full settings copy before opening the live tab.
        AppRun.onCameraWifi("M-CAM01");
        AppRun.cameraLink(link);
        assertTrue("settings copied", AppRun.waitFor(CameraRun::settingsCopied, 5000));
        main.findViewById(R.id.tabRl2).performClick();
        shadowOf(main.getMainLooper()).idle();
        View page = main.fragments.get(1).getView();
        // Up to eight seconds, longer than the other waits, for the spinner to go and the GIF mark
        // to load.
        assertTrue("live marks", AppRun.waitFor(() -> streaming(page), 8000));
        return page;
    }

    private static boolean streaming(View page) {
        // Streaming means the progress view is gone and the demo view holds a GifDrawable.
        return page.findViewById(R.id.progress).getVisibility() == View.GONE
                && ((GifImageView) page.findViewById(R.id.giv_demo)).getDrawable() instanceof GifDrawable;
    }

    private static String source(View page) {
        return ((IjkVideoView) page.findViewById(R.id.video_view)).getmMediaPlayer().getDataSource();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private boolean icon(View page, int id, int drawable) {
        Drawable shown = ((ImageView) page.findViewById(id)).getDrawable();
        // Each getDrawable call gives a new instance, so drawables are compared by constant state,
        // which is equal when they come from the same resource.
        return shown.getConstantState().equals(main.getDrawable(drawable).getConstantState());
    }

    @Test
    public void liveViewOnTheCameraWifi() {
        View page = live();
        // The front stream is the default source, livesubstream.h264 at the camera host, labelled
        // 1080P.
        assertEquals("http://" + AppRun.cameraHost() + "/livesubstream.h264", source(page));
        assertEquals("1080P直播中", text(page, R.id.tv_resolution));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ijk_onlineLy).getVisibility());
        assertEquals(main.getString(R.string.online), text(page, R.id.isonline));
    }

    @Test
    public void muteAndUnmuteReachTheCamera() {
        View page = live();
        assertTrue(icon(page, R.id.no_voice_small, R.drawable.no_voice_small));
        // Muting swaps the icon at once and, over the link, must set both audiorecord and
        // xunfeivoicewakeup to "0" on the camera.
        page.findViewById(R.id.no_voiceRl).performClick();
        assertTrue(icon(page, R.id.no_voice_small, R.drawable.no_voice_small_sel));
        assertTrue(AppRun.waitFor(() -> "0".equals(AppRun.cameraSetting("audiorecord"))
                && "0".equals(AppRun.cameraSetting("xunfeivoicewakeup")), 5000));
        page.findViewById(R.id.no_voiceRl).performClick();
        assertTrue(icon(page, R.id.no_voice_small, R.drawable.no_voice_small));
        // Unmuting is checked for audiorecord only; the wake-up setting is not asserted here.
        assertTrue(AppRun.waitFor(() -> "1".equals(AppRun.cameraSetting("audiorecord")), 5000));
    }

    /** With no camera service bound, then bound with no camera link, a mute tap keeps the icon. */
    @Test
    public void muteWithoutTheCameraLinkKeepsTheIcon() {
        // Pass 0 binds no service; pass 1 binds one but never calls cameraLink. In both passes the
        // icon must stay unmuted.
        for (int bound = 0; bound < 2; bound++) {
            if (bound == 1) {
                link = AppRun.cameraService();
            }
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.tabRl2).performClick();
            shadowOf(main.getMainLooper()).idle();
            View page = main.fragments.get(1).getView();
            page.findViewById(R.id.no_voiceRl).performClick();
            assertTrue(icon(page, R.id.no_voice_small, R.drawable.no_voice_small));
        }
    }

    @Test
    public void snapshotPlayPauseAndRearCamera() {
        View page = live();
        // Listens for messages from the camera; stopped in finally so it does not outlive the
        // test.
        AppRun.Heard heard = new AppRun.Heard().start();
        try {
            page.findViewById(R.id.snapShot2).performClick();
            // Each snapshot button must bring exactly one alarm_jpg_update, so after the second
            // button the count must be two.
            assertTrue(AppRun.waitFor(() -> heard.count("alarm_jpg_update") == 1, 5000));
            page.findViewById(R.id.snapShot).performClick();
            assertTrue(AppRun.waitFor(() -> heard.count("alarm_jpg_update") == 2, 5000));
        } finally {
            heard.stop();
        }

        IjkVideoView video = page.findViewById(R.id.video_view);
        // The starting state is read rather than assumed, so the first tap must flip it and the
        // second restore it.
        boolean before = video.isPlaying();
        page.findViewById(R.id.video_player_playpause).performClick();
        assertEquals(!before, video.isPlaying());
        page.findViewById(R.id.video_player_playpause).performClick();
        assertEquals(before, video.isPlaying());

        // the camera has a rear camera (its answer to the app's question on the link)
        assertTrue(AppRun.waitFor(() -> page.findViewById(R.id.qiehuanBtn).getVisibility() == View.VISIBLE, 5000));
        page.findViewById(R.id.qiehuanBtn).performClick();
        // Switching sets the rear source and the 720P label at once; the stream marks are awaited
        // again before switching back to the front.
        assertEquals("http://" + AppRun.cameraHost() + "/livesubstreamback.h264", source(page));
        assertEquals("720P直播中", text(page, R.id.tv_resolution));
        assertTrue(AppRun.waitFor(() -> streaming(page), 5000));
        page.findViewById(R.id.qiehuanBtn).performClick();
        assertEquals("http://" + AppRun.cameraHost() + "/livesubstream.h264", source(page));
        assertEquals("1080P直播中", text(page, R.id.tv_resolution));
    }

    @Test
    public void connectLabelOpensTheLivePlayer() {
        View page = live();
        page.findViewById(R.id.isonline).performClick();
        Intent next = AppRun.nextScreen(main);
        assertEquals(IjkVideoActivity.class.getName(), next.getComponent().getClassName());

        // The captured intent starts the player, so it gets the same extras the tab sent.
        IjkVideoActivity player = Robolectric.buildActivity(IjkVideoActivity.class, next).setup().get();
        View root = player.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> root.findViewById(R.id.progress).getVisibility() == View.GONE, 5000));
        // The full player's label is 直播中 alone, without the resolution prefix the tab shows.
        assertEquals("直播中", text(root, R.id.tv_resolution));
        assertEquals("http://" + AppRun.cameraHost() + "/livesubstream.h264", source(root));
        root.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
    }
}
