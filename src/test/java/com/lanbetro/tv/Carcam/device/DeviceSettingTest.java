/*
 * Tests the per-camera settings screen, opened with a "sn" and "owner" extra. The three alarm
 * switches are stored in preferences under the user id. The family grid is built from the device
 * list that the test writes into "currentDeviceJson". A member is added by tapping the last grid
 * tile, which starts the MipcaActivityCapture scanner for a result. That scanner decodes a QR
 * picture the test writes into the app's files directory. Unbinding is checked against a
 * captive-portal reply, a good reply, and a screen for a camera that is no longer bound.
 */
package com.lanbetro.tv.Carcam.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.device.activity_setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import app.zxing.camera.MipcaActivityCapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A camera's cloud settings (activity_setting): the alarm switches, the family members and adding one by scanning, unbinding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSettingTest {

    private static activity_setting open(String sn, String owner) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), activity_setting.class)
                .putExtra("sn", sn).putExtra("owner", owner);
        return Robolectric.buildActivity(activity_setting.class, it).setup().get();
    }

    /** The family tiles' labels, the add tile last (no label). */
    private static String tiles(activity_setting screen) {
        GridView grid = screen.findViewById(R.id.gridview);
        StringBuilder s = new StringBuilder();
        // getView is given no recycled view, so each position is inflated fresh. A hidden label
        // marks the add tile, which is written as "+", giving strings such as "小王 +".
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.modeltv);
            s.append(label.getVisibility() == TextView.VISIBLE ? label.getText() : "+").append(' ');
        }
        return s.toString().trim();
    }

    /** Puts a QR code with this text in front of the phone's camera. */
    private static void showQr(String text) throws Exception {
        // UTF-8 is set as the character set so a Chinese name in the text survives encoding.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // This PNG is what the scanner gets to see; without it (see the family test) the scan
        // comes back canceled.
        try (FileOutputStream out = new FileOutputStream(picture())) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static File picture() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "phone_camera.png");
    }

    /** Taps the add tile and lets the scanner screen look at what the phone's camera sees. */
    private static int scan(activity_setting screen) {
        GridView grid = screen.findViewById(R.id.gridview);
        // The add tile is always the last one, so with no members the count is 1 and add is 0.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, 0);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MipcaActivityCapture.class.getName(), asked.intent.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class, asked.intent).setup().get();
        // The scanner decides during setup and finishes at once, whether it found a code or not.
        assertTrue(scanner.isFinishing());
        int code = shadowOf(scanner).getResultCode();
        // The scanner's result is handed back to the settings screen by hand, the way the
        // framework would deliver it.
        shadowOf(screen).receiveResult(asked.intent, code, shadowOf(scanner).getResultIntent());
        return code;
    }

    @Test
    public void switchesAreKeptPerUser() {
        // The switch keys are prefixed with this user id, so gswitch is stored as "u77gswitch".
        new PreferencesUtil(RuntimeEnvironment.getApplication()).setString("userid", "u77");
        activity_setting screen = open("SN-X", "13800008000");
        CheckBox g = (CheckBox) screen.findViewById(R.id.gswitch);
        assertTrue(g.isChecked());
        g.performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // Switching off stores 0, and the default of 1 given here would show that nothing was
        // written.
        assertEquals(0, new PreferencesUtil(screen).getInt("u77gswitch", 1));

        // A fresh screen reads the stored value back, while the other two switches keep their
        // default of on.
        activity_setting again = open("SN-X", "13800008000");
        assertFalse(((CheckBox) again.findViewById(R.id.gswitch)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.aswitch)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.pswitch)).isChecked());
    }

    @Test
    public void familyOfThisCameraAndAddingAMemberByScanning() throws Exception {
        // The number added later is logged in first, then the owner. The owner's token is the one
        // kept, because the last login overwrites the stored token.
        DeviceRun.loggedIn("13800008012");
        String owner = "13800008011";
        String token = DeviceRun.loggedIn(owner);
        DeviceRun.bound(token, "SN-F1", "M-CAM-F1");
        DeviceRun.bound(token, "SN-F2", "M-CAM-F2");
        // 小李 is added to SN-F2 only; SN-F1 below must not show that member.
        DeviceRun.cloud("/device/addperson?token=" + token + "&sn=SN-F2&a=13800008012&b=" + DeviceRun.enc("小李"));
        PreferencesUtil prefs = new PreferencesUtil(RuntimeEnvironment.getApplication());
        // The screen takes its family data from this preference, so it must be refreshed whenever
        // the cloud list changes (as at 329).
        prefs.setString("currentDeviceJson", DeviceRun.deviceList(token).toJSONString());

        activity_setting screen = open("SN-F1", owner);
        assertEquals("+", tiles(screen));
        picture().delete();
        // With the picture deleted the scan is canceled and the family list in the cloud stays at
        // one member.
        assertEquals(Activity.RESULT_CANCELED, scan(screen));
        assertEquals(1, DeviceRun.deviceList(token).getJSONArray("family").size());

        showQr("13800008012,小王");
        assertEquals(Activity.RESULT_OK, scan(screen));
        assertEquals("扫码结果：13800008012,小王", ShadowToast.getTextOfLatestToast());
        // The new member is added in the background, so the grid is polled until the new tile
        // appears before the add tile.
        assertTrue(AppRun.waitFor(() -> tiles(screen).equals("小王 +"), 5000));
        assertEquals(2, DeviceRun.deviceList(token).getJSONArray("family").size());

        prefs.setString("currentDeviceJson", DeviceRun.deviceList(token).toJSONString());
        // After the preference is refreshed, each camera shows only its own members.
        assertEquals("小王 +", tiles(open("SN-F1", owner)));
        assertEquals("小李 +", tiles(open("SN-F2", owner)));
    }

    @Test
    public void unbindTakesTheCameraOffTheAccount() {
        String token = DeviceRun.loggedIn("13800008021");
        DeviceRun.bound(token, "SN-U1", "M-CAM-U1");
        activity_setting screen = open("SN-U1", "13800008021");
        // a Wi-Fi login page in place of the cloud's reply is a failure
        System.setProperty("standin.cloud.portal", "true");
        try {
            screen.findViewById(R.id.unbind).performClick();
            assertTrue(AppRun.waitFor(() -> "解除绑定失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            System.clearProperty("standin.cloud.portal");
        }
        // A failed unbind keeps the screen open, so the same screen can retry and this time
        // succeed.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.unbind).performClick();
        assertTrue(AppRun.waitFor(screen::isFinishing, 5000));
        assertEquals("已解除绑定", ShadowToast.getTextOfLatestToast());
        assertEquals(null, DeviceRun.cid(token, "SN-U1"));

        // This screen still holds SN-U1 although it is gone from the account. Unbinding it shows
        // the not-bound toast and the screen stays open.
        activity_setting stale = open("SN-U1", "13800008021");
        stale.findViewById(R.id.unbind).performClick();
        assertTrue(AppRun.waitFor(() -> "设备未绑定".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(stale.isFinishing());
    }
}
