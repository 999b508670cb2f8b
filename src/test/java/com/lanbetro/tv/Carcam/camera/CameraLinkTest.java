/*
 * Drives the camera link end to end against CameraStandIn: joining the camera's Wi-Fi, starting
 * TCPCommService and zzService, then checking what zzService stores, the loss of Wi-Fi, the
 * identity-code check, snapshot downloads and the firmware lookup. setUp resets CameraStandIn and
 * starts listening on the bus before any step posts. tearDown stops listening, takes zzService off
 * the default EventBus and destroys it, then ends the link. Much of the work finishes
 * asynchronously, so results are polled with AppRun.waitFor against a time limit.
 */
package com.lanbetro.tv.Carcam.camera;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.ImageSdBean;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.ui.activity_connect_auth_identycode;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.service.zzService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.util.List;

import de.greenrobot.event.EventBus;
import standin.CameraStandIn;
import standin.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera link: Wi-Fi, the TCP link to the camera, what zzService keeps of it, its replies. */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {

    /**
     * Collects the BusEvents posted while it is started. find returns one by the name it was
     * posted with, and events can be cleared between phases.
     */
    private final AppRun.Heard bus = new AppRun.Heard();
    private ServiceController<TCPCommService> link;
    /**
     * Null unless startServices ran, which is why tearDown checks it.
     */
    private ServiceController<zzService> zz;

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void setUp() {
        CameraStandIn.reset();
        bus.start();
    }

    @After
    public void tearDown() {
        bus.stop();
        if (zz != null) {
            EventBus.getDefault().unregister(zz.get());
            zz.destroy();
        }
        AppRun.endLink(link);
    }

    /** The app's two camera services for real: zzService (bound to the link) and the started link. */
    private void startServices() {
        link = AppRun.cameraService();
        // zzService is only created here. Idling the main looper runs the work its creation posted
        // before AppRun.cameraLink is called.
        zz = Robolectric.buildService(zzService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.cameraLink(link);
    }

    @Test
    public void connectKeepsTheCameraAndWifiLossEndsIt() {
        // Joining the camera's network alone marks the camera connected and posts wificonnected,
        // before either service exists.
        AppRun.onCameraWifi("M-CAM01");
        assertTrue(Constant.CarRecordContant.bConnected);
        assertTrue(bus.find("wificonnected") != null);
        startServices();
        assertTrue(TCPCommService.isTcpCommRunning());
        SharedPreferences sp = app().getSharedPreferences("zzService", Context.MODE_PRIVATE);
        // zzService keeps the camera's model, MAC and hardware version in its own zzService
        // preferences once the first replies come in.
        assertTrue(AppRun.waitFor(() -> sp.getString("md", null) != null, 5000));
        assertEquals("MC6", sp.getString("md", null));
        assertEquals("001A11F0CA01", sp.getString("mac", null));
        assertEquals("0018", sp.getString("hv", null));
        assertEquals("MC6", TCPCommService.ProductModel);
        // IMEI holds the literal unknow until the camera reports its own.
        assertTrue(AppRun.waitFor(() -> !"unknow".equals(TCPCommService.IMEI), 2000));

        // Adding an entry now lets the check below show that losing Wi-Fi empties the shared video
        // list.
        Constant.CarRecordContant.mVideoInfo.add(new VideoInfo("http://x/a.MP4", "20240615080000_60.MP4", null, 1));
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // The Wi-Fi entry and the active network both read as disconnected, however the receiver
        // looks them up.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
        shadowOf(cm).setActiveNetworkInfo(down);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast runs its receiver on the main looper. The socket-close event follows
        // later, and after it SD commands are refused.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Constant.CarRecordContant.bConnected);
        assertEquals("192.168.1.1", VLCApplication.getInstrance().ip);
        assertTrue(Constant.CarRecordContant.mVideoInfo.isEmpty());
        assertTrue(bus.find("wifistatechange") != null);
        assertTrue(AppRun.waitFor(() -> bus.find("socket_connect_close") != null, 2000));
        assertFalse(TCPCommService.isTcpCommRunning());
        assertFalse(link.get().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_SD_INFO));
    }

    @Test
    public void identityCodeFromTheTabBar() {
        AppRun.onCameraWifi("M-CAM01");
        startServices();
        PreferencesUtil prefs = new PreferencesUtil(app());
        // the camera's owner turns on its connect check: the camera asks this phone at once
        assertTrue(link.get().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_CONNECT_AUTH, 1));
        // The camera's request comes back over the link, and zzService sets Identi_Code_Need in
        // the user preferences.
        assertTrue(AppRun.waitFor(() -> prefs.getBoolean("Identi_Code_Need", false), 5000));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With that flag set, the third tab opens the identity-code screen.
        main.findViewById(R.id.tabRl3).performClick();
        Intent next = AppRun.nextScreen(main);
        assertEquals(activity_connect_auth_identycode.class.getName(), next.getComponent().getClassName());
        ActivityController<activity_connect_auth_identycode> shown = Robolectric.buildActivity(activity_connect_auth_identycode.class, next).setup();
        activity_connect_auth_identycode screen = shown.get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_play_code).performClick();
        // CameraStandIn records the code the camera speaks, which is what the user would hear.
        assertTrue(AppRun.waitFor(() -> CameraStandIn.lastSpokenCode() != null, 5000));
        int heard = Integer.parseInt(CameraStandIn.lastSpokenCode());

        EditText code = screen.findViewById(R.id.et_code);
        // Adding one modulo 10000 and padding to four digits always gives a different code; for
        // example, 9999 becomes 0000.
        code.setText(String.format("%04d", (heard + 1) % 10000));
        screen.findViewById(R.id.btn_iden).performClick();
        TextView error = screen.findViewById(R.id.tv_error);
        assertTrue(AppRun.waitFor(() -> error.getVisibility() == View.VISIBLE, 5000));
        assertEquals("验证码错误，请重新输入", error.getText().toString());
        // A wrong code shows the error line and keeps the screen open. The right code finishes the
        // screen and clears the flag.
        assertFalse(screen.isFinishing());

        code.setText(CameraStandIn.lastSpokenCode());
        screen.findViewById(R.id.btn_iden).performClick();
        assertTrue(AppRun.waitFor(screen::isFinishing, 5000));
        assertFalse(prefs.getBoolean("Identi_Code_Need", true));
        shown.pause().stop().destroy();
        // Destroying the screen takes it off the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(screen));
    }

    @Test
    public void snapshotLandsInThePhoneAndLeavesTheCamera() {
        AppRun.onCameraWifi("M-CAM01");
        PreferencesUtil prefs = new PreferencesUtil(app());
        // not yet verified by its code: the pictures (those handed over on linking, the snapshot) are left on the camera
        prefs.setBoolean("Identi_Code_Need", true);
        startServices();
        // NotifyCarcamSnapshot makes the camera take a picture, and the JSON of its
        // alarm_jpg_update event names the file.
        EventBus.getDefault().post(new BusEvent("NotifyCarcamSnapshot"));
        assertTrue(AppRun.waitFor(() -> bus.find("alarm_jpg_update") != null, 5000));
        String first = JsonUtils.parseAlermJsonUpdate(bus.find("alarm_jpg_update").getJsonUpdate()).get("filename");
        // While the flag is set, no download refresh comes within a second and the camera still
        // serves the picture.
        assertFalse(AppRun.waitFor(() -> bus.find("download_img_success_refresh") != null, 1000));
        assertEquals(200, AppRun.status("http://" + AppRun.cameraHost() + "/jpg/" + first));

        prefs.setBoolean("Identi_Code_Need", false);
        // Cleared so that find sees only the second snapshot's events.
        bus.events.clear();
        EventBus.getDefault().post(new BusEvent("NotifyCarcamSnapshot"));
        assertTrue(AppRun.waitFor(() -> bus.find("download_img_success_refresh") != null, 10000));
        String name = JsonUtils.parseAlermJsonUpdate(bus.find("alarm_jpg_update").getJsonUpdate()).get("filename");
        // The picture lands under Image_New_sd_path with its camera name, non-empty and with no
        // .tmp file left. The camera then answers 404 for it.
        File local = new File(Constant.z_constant.Image_New_sd_path, name);
        assertTrue(local.isFile() && local.length() > 0);
        assertFalse(new File(local.getPath() + ".tmp").exists());
        assertTrue(AppRun.waitFor(() -> AppRun.status("http://" + AppRun.cameraHost() + "/jpg/" + name) == 404, 5000));
        // The name's first 14 characters are its date and time. An album query from that stamp to
        // itself finds just this picture, at its local path.
        List<ImageSdBean> taken = new AlbumMatchingDataHelper(app()).getImagesInByDate(name.substring(0, 14), name.substring(0, 14));
        assertEquals(1, taken.size());
        assertEquals(local.getPath(), taken.get(0).getPath());
    }

    @Test
    public void cameraInfoBringsTheFirmwareAndReachesTheCloud() {
        // The cloud is started first, because zzService sends the camera's info there and logs the
        // ok reply under its own tag.
        CloudStandIn.start();
        AppRun.onCameraWifi("M-CAM01");
        startServices();
        SharedPreferences hv = app().getSharedPreferences("ServiceHardVersionSP", Context.MODE_PRIVATE);
        // The firmware lookup stores hardVersion and its download URL under ServiceHardVersionSP
        // and sets newPackageDownloaded, and update.tar then sits non-empty in files/machine.
        assertTrue(AppRun.waitFor(() -> hv.getBoolean("newPackageDownloaded", false), 10000));
        assertEquals("2.1.0", hv.getString("hardVersion", null));
        assertTrue(hv.getString("download_url", "").endsWith("/firmware/MC6/update.tar"));
        File tar = new File(app().getFilesDir(), "machine/update.tar");
        assertTrue(tar.isFile() && tar.length() > 0);
        assertTrue(AppRun.waitFor(() -> logged("zzService", "\"ok\":\"1\""), 5000));
    }

    /**
     * True when any message under the tag contains the text. Items without a message are skipped.
     */
    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg != null && item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
