/*
 * Robolectric tests of the tabbed home screen, mostly off the camera's Wi-Fi. Each test builds
 * MainActivity through home(). home() keeps the controller for later configuration changes or
 * destroy, and applies the manifest's orientation by hand. Tests cover tab switching, the
 * identity-code gate and exit on a second back press. They also cover full screen by button,
 * double tap and accelerometer, and release of EventBus and sensor listeners on destroy. Others
 * check English help downloads and where each live-tab button leads off the camera.
 */
package com.lanbetro.tv.Carcam.home;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.activity_connect_auth_identycode;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_setting;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;
import com.lanbetro.tv.Carcam.ui.tab.TabCarcam;
import com.lanbetro.tv.Carcam.ui.video.VideoBrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import java.security.Permission;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The home screen off the camera's Wi-Fi: its tabs, back, full screen, and the live tab's buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Set by home(); configuration changes and destroy must go through the same controller that
     * built the activity.
     */
    private ActivityController<MainActivity> controller;

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private MainActivity home() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // the system applies the manifest's screenOrientation (Robolectric does not)
        try {
            main.setRequestedOrientation(main.getPackageManager().getActivityInfo(main.getComponentName(), 0).screenOrientation);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown component becomes a test failure rather than a checked exception the
            // tests would have to declare.
            throw new AssertionError(e);
        }
        return main;
    }

    private View liveTab(MainActivity main) {
        // Clicking tabRl2 shows fragment 1; idling the main looper finishes the fragment change so
        // its view exists when returned.
        main.findViewById(R.id.tabRl2).performClick();
        shadowOf(main.getMainLooper()).idle();
        return main.fragments.get(1).getView();
    }

    private static String screen(Intent intent) {
        // Null-safe, so a missing next screen fails as an assertion mismatch rather than a
        // NullPointerException.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void tabButtonsSwitchPages() {
        MainActivity main = home();
        int[] buttons = {R.id.tabRl2, R.id.tabRl3, R.id.tabRl1};
        // The expected visible page for each button in order: tabRl2 gives 1, tabRl3 gives 2,
        // tabRl1 gives 0.
        int[] pages = {1, 2, 0};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            shadowOf(main.getMainLooper()).idle();
            for (int p = 0; p < 3; p++) {
                // Exactly one fragment must be visible after each click; the message names the
                // page that differs.
                assertEquals("page " + p, p == pages[i], main.fragments.get(p).isVisible());
            }
        }
    }

    @Test
    public void identityCodeGatesThirdTabAndLiveTab() {
        // With Identi_Code_Need set and the phone on the camera's Wi-Fi, the third tab must start
        // the identity-code screen and stay hidden, and the live tab must start it too.
        new PreferencesUtil(app()).setBoolean("Identi_Code_Need", true);
        AppRun.onCameraWifi("M-CAM01");
        MainActivity main = home();
        main.findViewById(R.id.tabRl3).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(activity_connect_auth_identycode.class.getName(), screen(AppRun.nextScreen(main)));
        assertFalse(main.fragments.get(2).isVisible());

        liveTab(main);
        assertEquals(activity_connect_auth_identycode.class.getName(), screen(AppRun.nextScreen(main)));
    }

    @Test
    public void doubleBackWithinTwoSecondsExits() {
        MainActivity main = home();
        liveTab(main);   // the live tab's back asks as the others do
        // The first back only shows the exit notice and leaves the activity running.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.notice_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // System.exit would end the test JVM, so this manager refuses exit with a
        // SecurityException carrying the status; checkPermission is left empty so no other check
        // fails.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if the second back, sent right after the first, never called
            // System.exit.
            fail("the second back did not exit");
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            // The earlier manager is restored in finally so later tests run without the exit trap.
            System.setSecurityManager(before);
        }
        // The activity is expected to be finishing even though the exit call was stopped.
        assertTrue(main.isFinishing());
    }

    @Test
    public void fullScreenByButtonAndDoubleTapHidesTabBar() {
        MainActivity main = home();
        View page = liveTab(main);
        View tabBar = main.findViewById(R.id.tabToolLyEx);

        // The rescan button asks for landscape, hides the tab bar and shows the left full-screen
        // panel.
        page.findViewById(R.id.rescan).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals(View.GONE, tabBar.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.full_screenRlLeft).getVisibility());

        // backTv goes back to portrait and brings the tab bar back.
        page.findViewById(R.id.backTv).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals(View.VISIBLE, tabBar.getVisibility());

        View video = page.findViewById(R.id.video_view);
        // Two downs at the same time and point, with no up between them; the test expects them to
        // count as a double tap and go full screen.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals(View.GONE, tabBar.getVisibility());
    }

    @Test
    public void turningThePhoneGoesFullScreen() {
        // Auto-rotate is switched on in system settings before the screen is built.
        Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        MainActivity main = home();
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the live tab opens, so the tab can find it when it
        // registers its listener.
        shadowOf(sensors).addSensor(accelerometer);
        liveTab(main);

        // the phone turned on its side: gravity along x
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{9.8f, 0f, 0f}).setTimestamp(1).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

        // The requested orientation is not applied by itself, so the landscape configuration is
        // pushed through the controller and the looper idled before the tab bar is checked.
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        shadowOf(main.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.tabToolLyEx).getVisibility());
    }

    /** Closed while the app is on top, the tabs let go of the bus and the orientation sensor. */
    @Test
    public void closedHomeLetsGo() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app(), MainActivity.class);
        // setTasks makes the activity manager report MainActivity as the top task.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
        MainActivity main = home();
        liveTab(main);
        main.findViewById(R.id.tabRl3).performClick();
        shadowOf(main.getMainLooper()).idle();
        // Opening the live tab and then the third tab leaves a sensor listener registered, so the
        // check after destroy has something to see released.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());

        controller.pause().stop().destroy();
        for (Fragment page : main.fragments) {
            // The fragment's class name is the failure message, naming the page still on the bus.
            assertFalse(page.getClass().getSimpleName(), EventBus.getDefault().isRegistered(page));
        }
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /** A phone in English with a region fetches the models' English help pictures. */
    @Test
    @Config(qualifiers = "en-rUS")
    public void englishPhoneFetchesEnglishHelp() {
        AppRun.cloud();
        // Both possible file names are set up so the test can tell which language was downloaded.
        File cn = new File(app().getFilesDir(), "MC1cn.png");
        File en = new File(app().getFilesDir(), "MC1en.png");
        DeviceInfo mc1 = new DeviceInfo();
        mc1.set_cnhelp("http://cdn.upload.example/hw/MC1/cnhelp.png");
        mc1.set_cnhelp_local(cn.getPath());
        mc1.set_enhelp("http://cdn.upload.example/hw/MC1/enhelp.png");
        mc1.set_enhelp_local(en.getPath());
        // The static model list gets one entry and is reset to null in finally so it does not
        // carry into other tests.
        Constant.CarRecordContant.mDeviceData = new ArrayList<>(Arrays.asList(mc1));
        try {
            MainActivity main = home();
            liveTab(main);
            ((TabCarcam) main.fragments.get(1)).DownLoadDevicePic();
            assertTrue(AppRun.waitFor(en::exists, 5000));
            // Under en-rUS no Chinese help file is written.
            assertFalse(cn.exists());
        } finally {
            Constant.CarRecordContant.mDeviceData = null;
        }
    }

    @Test
    public void liveTabButtonsOffTheCamera() {
        MainActivity main = home();
        View page = liveTab(main);

        page.findViewById(R.id.isonline).performClick();
        // Off the camera, isonline opens the system Wi-Fi settings, checked by the intent's
        // action.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

        page.findViewById(R.id.videoRecord).performClick();
        assertEquals(VideoBrowseActivity.class.getName(), screen(AppRun.nextScreen(main)));

        // setBtn and setting must each open machine settings with an ssid extra; containsKey
        // passes even if its value is null.
        for (int id : new int[]{R.id.setBtn, R.id.setting}) {
            page.findViewById(id).performClick();
            Intent settings = AppRun.nextScreen(main);
            assertEquals(activity_machine_setting.class.getName(), screen(settings));
            assertTrue(settings.getExtras().containsKey("ssid"));
        }

        assertEquals(View.VISIBLE, page.findViewById(R.id.help_btn).getVisibility());
        page.findViewById(R.id.help_btn).performClick();
        final Intent[] guide = new Intent[1];
        // The guide intent is polled for up to three seconds rather than read once.
        assertTrue(AppRun.waitFor(() -> (guide[0] = AppRun.nextScreen(main)) != null, 3000));
        assertEquals(Connect_Guid_Activity.class.getName(), screen(guide[0]));
        // The default -1 keeps an absent extra from passing as index 0.
        assertEquals(0, guide[0].getIntExtra("currentIndex", -1));
    }
}
