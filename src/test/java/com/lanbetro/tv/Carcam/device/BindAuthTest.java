/*
 * Drives the camera-binding flow end to end on Robolectric. A logged-in user joins the camera's
 * Wi-Fi and opens a TCPCommService link. The test then goes from the device grid's add button to
 * the bind screen. There it plays the code, types a wrong and then the right one, and checks what
 * the cloud lists. A second test only checks that the close button finishes the screen.
 */
package com.lanbetro.tv.Carcam.device;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.device.activity_bind_auth;
import com.lanbetro.tv.Carcam.ui.device.activity_grid_device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Binding a camera (activity_bind_auth): the camera speaks a code, the code typed binds it in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class BindAuthTest {

    @Test
    public void theSpokenCodeBindsTheCameraAndBothScreensClose() {
        String token = DeviceRun.loggedIn("13800008041");
        CameraStandIn.reset();
        AppRun.onCameraWifi("M-CAM01");
        ServiceController<TCPCommService> link = AppRun.cameraLink();
        // The link is ended in finally, so a failed assertion does not leave the camera connection
        // open for later tests.
        try {
            bindsWithTheSpokenCode(token);
        } finally {
            AppRun.endLink(link);
        }
    }

    private void bindsWithTheSpokenCode(String token) {
        // The link is ready only once TCPCommService.IMEI leaves its "unknow" value, and that
        // value is then the camera serial used to look it up in the cloud.
        assertTrue(AppRun.waitFor(() -> !"unknow".equals(TCPCommService.IMEI), 5000));
        String sn = TCPCommService.IMEI;

        activity_grid_device grid = Robolectric.buildActivity(activity_grid_device.class).setup().get();
        grid.findViewById(R.id.addBtn).performClick();
        // AppRun.nextScreen gives the intent the grid started, so the bind screen receives the
        // same extras the grid put on it.
        Intent next = AppRun.nextScreen(grid);
        final activity_bind_auth bind = Robolectric.buildActivity(activity_bind_auth.class, next).setup().get();
        assertEquals("M-CAM01", ((TextView) bind.findViewById(R.id.wifiname)).getText().toString());

        bind.findViewById(R.id.playBtn).performClick();
        assertTrue(AppRun.waitFor(() -> CameraStandIn.lastSpokenCode() != null, 5000));
        String code = CameraStandIn.lastSpokenCode();
        EditText typed = bind.findViewById(R.id.deviceEdt);
        // Adding one modulo 10000 never yields the spoken number, so this is always a wrong code;
        // for example "4271" becomes "4272" and "9999" becomes "0".
        typed.setText(String.valueOf((Integer.parseInt(code) + 1) % 10000));
        bind.findViewById(R.id.bindBtn).performClick();
        assertTrue(AppRun.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(bind.isFinishing());
        // A rejected code must leave the screen open and nothing bound; cid returns null when no
        // camera in the list has this sn.
        assertEquals(null, DeviceRun.cid(token, sn));

        typed.setText(code);
        bind.findViewById(R.id.bindBtn).performClick();
        assertTrue(AppRun.waitFor(bind::isFinishing, 5000));
        // A successful bind finishes the grid as well as the bind screen.
        assertTrue(grid.isFinishing());
        // The bound camera is read as the first entry of the account's camera list.
        JSONObject camera = (JSONObject) DeviceRun.deviceList(token).getJSONArray("camera").get(0);
        assertEquals(sn, camera.getString("hwsn"));
        assertEquals("M-CAM01", camera.getString("hwname"));
    }

    @Test
    public void closeButtonClosesTheScreen() {
        // Built with no intent extras, so the close button must work without any wifi or camera
        // data.
        activity_bind_auth bind = Robolectric.buildActivity(activity_bind_auth.class).setup().get();
        bind.findViewById(R.id.closeBtnEx).performClick();
        assertTrue(bind.isFinishing());
    }
}
