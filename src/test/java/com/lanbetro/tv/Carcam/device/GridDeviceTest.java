/*
 * Robolectric tests of the bound-camera grid screen. The first logs a user in through DeviceRun
 * and binds one camera in the cloud. It then checks that the camera shows in the grid, in the
 * saved current-device JSON and in a DeviceStatusEvent on the EventBus, that its tile opens
 * settings, and that unbinding empties the grid on refresh. The second checks the add button: off
 * the camera's Wi-Fi it finishes the screen and opens the guide with the currentIndex extra, and
 * on that Wi-Fi it opens binding and the screen stays open. Background work is awaited with
 * AppRun.waitFor, which polls until a timeout.
 */
package com.lanbetro.tv.Carcam.device;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.device.activity_bind_auth;
import com.lanbetro.tv.Carcam.ui.device.activity_grid_device;
import com.lanbetro.tv.Carcam.ui.device.activity_setting;
import com.lanbetro.tv.Carcam.ui.device.entity.DeviceStatusEvent;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bound cameras (activity_grid_device): the cloud's list with each camera's state, adding a camera, the guide. */
@RunWith(RobolectricTestRunner.class)
public class GridDeviceTest {

    /** Stands for the screens that hear a camera's state. */
    public static class StatusEar {
        /**
         * Events in arrival order; the test reads only the first one.
         */
        final List<DeviceStatusEvent> heard = new ArrayList<>();

        /**
         * EventBus finds this handler by the onEventMainThread name and parameter type, so it must
         * stay public with exactly this signature or no event is heard.
         */
        public void onEventMainThread(DeviceStatusEvent e) {
            heard.add(e);
        }
    }

    @Test
    public void listsBoundCamerasWithStateAndOpensTheirSettings() {
        String tel = "13800008001";
        String token = DeviceRun.loggedIn(tel);
        DeviceRun.bound(token, "SN-G1", "M-CAM-G1");
        StatusEar ear = new StatusEar();
        // Registered before the screen is built so an event posted during setup is not missed; the
        // finally block unregisters it so the default bus keeps no listener from this test.
        EventBus.getDefault().register(ear);
        try {
            activity_grid_device screen = Robolectric.buildActivity(activity_grid_device.class).setup().get();
            final GridView grid = screen.findViewById(R.id.deviceGridview);
            // One wait covers both results: the adapter holds exactly one camera and at least one
            // status event has arrived, polled for up to five seconds.
            assertTrue(AppRun.waitFor(() -> grid.getAdapter().getCount() == 1 && !ear.heard.isEmpty(), 5000));
            assertEquals(DeviceRun.cid(token, "SN-G1"), ear.heard.get(0).cid);
            // Only checks that the stored JSON mentions the serial, not its full shape.
            assertTrue(new PreferencesUtil(screen).getString("currentDeviceJson", "").contains("SN-G1"));
            // A fresh tile is built from the adapter with no recycled view, as the GridView would
            // build it.
            View tile = grid.getAdapter().getView(0, null, grid);
            assertEquals("M-CAM-G1", ((TextView) tile.findViewById(R.id.gridDeviceName)).getText().toString());
            assertEquals("在线", ((TextView) tile.findViewById(R.id.gridDeviceState)).getText().toString());
            assertEquals(View.GONE, screen.findViewById(R.id.pb_loading_iamge).getVisibility());

            // The click should start settings with the serial and the logged-in phone number as
            // owner.
            tile.performClick();
            Intent open = AppRun.nextScreen(screen);
            assertEquals(activity_setting.class.getName(), open.getComponent().getClassName());
            assertEquals("SN-G1", open.getStringExtra("sn"));
            assertEquals(tel, open.getStringExtra("owner"));

            // unbound elsewhere, the last camera leaves the list
            DeviceRun.cloud("/device/unbind?token=" + token + "&sn=SN-G1");
            // reFreshList asks for the list again; the wait gives the fetch time to finish before
            // the empty grid is checked.
            screen.reFreshList();
            assertTrue(AppRun.waitFor(() -> grid.getAdapter().getCount() == 0, 5000));
        } finally {
            EventBus.getDefault().unregister(ear);
        }
    }

    @Test
    public void addOffTheCameraWifiShowsTheGuideAndOnItOpensBinding() {
        // currentIndex 2 goes in and must come out unchanged on the guide's intent.
        Intent withIndex = new Intent(RuntimeEnvironment.getApplication(), activity_grid_device.class)
                .putExtra("currentIndex", 2);
        final activity_grid_device off = Robolectric.buildActivity(activity_grid_device.class, withIndex).setup().get();
        off.findViewById(R.id.addBtn).performClick();
        // The screen is already finishing right after the click, but the guide intent is polled
        // for below rather than read once.
        assertTrue(off.isFinishing());
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        final Intent[] guide = new Intent[1];
        assertTrue(AppRun.waitFor(() -> (guide[0] = AppRun.nextScreen(off)) != null, 3000));
        assertEquals(Connect_Guid_Activity.class.getName(), guide[0].getComponent().getClassName());
        // The default 0 differs from the expected 2, so a missing extra fails.
        assertEquals(2, guide[0].getIntExtra("currentIndex", 0));

        // The phone joins the camera's Wi-Fi first, so the screen built next starts on it.
        AppRun.onCameraWifi("M-CAM01");
        activity_grid_device on = Robolectric.buildActivity(activity_grid_device.class).setup().get();
        on.findViewById(R.id.addBtn).performClick();
        assertEquals(activity_bind_auth.class.getName(), AppRun.nextScreen(on).getComponent().getClassName());
        // On the camera's Wi-Fi the screen stays open underneath the binding screen.
        assertTrue(!on.isFinishing());
    }
}
