/*
 * Checks that MeHomeService pauses the camera video downloads when VideoDownloadStop is posted and
 * lets them run to the end after VideoDownloadStart, showing its notification only while they run.
 * setUp joins the camera's Wi-Fi, starts the bus listener and then creates the service. tearDown
 * destroys the service and empties the shared video list, so later tests start without these
 * entries.
 */
package com.lanbetro.tv.Carcam.camera;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.service.MeHomeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.List;

import de.greenrobot.event.EventBus;
import standin.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MeHomeService: the camera video downloads paused for live view, resumed after, and their notification. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final AppRun.Heard bus = new AppRun.Heard();
    private ServiceController<MeHomeService> service;

    @Before
    public void setUp() {
        CameraStandIn.reset();
        AppRun.onCameraWifi("M-CAM01");
        bus.start();
        service = Robolectric.buildService(MeHomeService.class).create();
    }

    @After
    public void tearDown() {
        bus.stop();
        service.destroy();
        Constant.CarRecordContant.mVideoInfo.clear();
    }

    @Test
    public void liveViewPausesDownloadsAndTheyResumeAfter() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        File dir = new File(app.getCacheDir(), "dl");
        // This is the static list the service works from, so it is emptied before use as well as
        // in tearDown.
        List<VideoInfo> list = Constant.CarRecordContant.mVideoInfo;
        list.clear();
        for (String name : new String[]{"20240615080100_60.MP4", "20240615080200_60.MP4"}) {
            // Each entry pairs a URL the camera serves with a local path in the dl folder under
            // the cache dir.
            list.add(new VideoInfo("http://" + AppRun.cameraHost() + "/mp4/" + name, name,
                    new File(dir, name).getPath(), 0));
        }
        // the player starts both downloads
        EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));
        // Each download is started with its index in the list. setNotiType then shows the
        // notification under NOTI_ID.
        list.get(0).DownloadFile(app, 0);
        list.get(1).DownloadFile(app, 1);
        MeHomeService.setNotiType();
        assertNotNull(shadowOf(nm).getNotification(MeHomeService.NOTI_ID));

        // live view starts: the downloads stop and the notification goes
        EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
        // The stop is handled within the post itself: nothing is left downloading, the first entry
        // reads pause, the notification is gone and isNotRunning has been posted.
        assertFalse(MeHomeService.Downning());
        assertEquals("pause", list.get(0).getstate());
        assertNull(shadowOf(nm).getNotification(MeHomeService.NOTI_ID));
        assertNotNull(bus.find("isNotRunning"));

        // back in the album: what was paused goes on to the end
        EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));
        // After resuming, both entries reach finish with 6144 bytes each, AllDownComplete follows,
        // and no notification is left.
        assertTrue(AppRun.waitFor(() -> "finish".equals(list.get(0).getstate()) && "finish".equals(list.get(1).getstate()), 10000));
        assertTrue(AppRun.waitFor(() -> bus.find("AllDownComplete") != null, 2000));
        assertEquals(6144, new File(list.get(0).getstrLocalPath()).length());
        assertEquals(6144, new File(list.get(1).getstrLocalPath()).length());
        assertNull(shadowOf(nm).getNotification(MeHomeService.NOTI_ID));
    }
}
