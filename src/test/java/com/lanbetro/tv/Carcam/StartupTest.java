/*
 * Runs the app's startup under Robolectric: the Application's own setup, the splash screen's chain
 * of permission requests and its delayed routing to the SMS login or the tab screen, the enter
 * buttons that route at once, and the BaseActivity lifecycle through the Probe subclass. Tests
 * that need granted permissions or a stored user set them before building the splash, since the
 * splash acts on them when it starts. The next screen is read back through AppRun.nextScreen,
 * which gives null while nothing has been started.
 */
package com.lanbetro.tv.Carcam;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanbetro.tv.Carcam.common.CrashHandler;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.service.zzService;
import com.lanbetro.tv.Carcam.ui.activity_enter;
import com.lanbetro.tv.Carcam.ui.activity_splash;
import com.lanbetro.tv.Carcam.ui.login.activity_forget_pwd;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.videolan.libvlc.VLCApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the application, the splash with its permission chain and its routing. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * The permissions the splash asks for, one request at a time. The first request is for storage
     * and, when every answer is a grant, the last is for the camera, so granting them all takes
     * CHAIN.length rounds. Granting them up front lets the splash go straight to routing.
     */
    private static final String[] CHAIN = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.CAMERA};

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void applicationStartsItsParts() {
        assertTrue(app() instanceof VLCApplication);
        // A reference comparison: the instance the app exposes statically must be this same
        // Application object.
        assertTrue(VLCApplication.getInstrance() == app());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // Robolectric hands back the oldest service start not yet taken, and the Application must
        // have started zzService while it was created.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(zzService.class.getName(), service.getComponent().getClassName());
        boolean receiver = false;
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            // With |= the flag stays true once any registered receiver matches, whatever order the
            // receivers come in.
            receiver |= w.getBroadcastReceiver() instanceof VLCApplication.ConnectionChangeReceiver;
        }
        assertTrue(receiver);
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void permissionChainThenLoginWithoutUser() {
        activity_splash splash = Robolectric.buildActivity(activity_splash.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(CHAIN.length, AppRun.answerPermissions(splash, true));
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Routing waits: right after the last grant nothing has been started. After 2100 ms of
        // main-looper time the login opens, because no user is stored.
        assertNull(AppRun.nextScreen(splash));
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(activity_forget_pwd.class.getName(), AppRun.nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionClosesTheSplash() {
        activity_splash splash = Robolectric.buildActivity(activity_splash.class).setup().get();
        // A denial ends the chain after one answer and finishes the splash, which then never
        // routes.
        assertEquals(1, AppRun.answerPermissions(splash, false));
        assertTrue(splash.isFinishing());
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(AppRun.nextScreen(splash));
    }

    @Test
    public void storedUserGoesToTheTabs() {
        shadowOf(app()).grantPermissions(CHAIN);
        // A stored userphone is what sends the splash to MainActivity rather than to the login.
        new PreferencesUtil(app()).setString("userphone", "13800138000");
        activity_splash splash = Robolectric.buildActivity(activity_splash.class).setup().get();
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = AppRun.nextScreen(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // There are four tab fragments, with the first one shown. Once idling commits the switch,
        // the third tab, tabRl3, shows index 2 and hides index 0.
        assertEquals(4, main.fragments.size());
        assertTrue(main.fragments.get(0).isVisible());
        main.findViewById(R.id.tabRl3).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.fragments.get(2).isVisible());
        assertFalse(main.fragments.get(0).isVisible());
    }

    @Test
    public void tapRoutesAtOnce() {
        shadowOf(app()).grantPermissions(CHAIN);
        activity_splash splash = Robolectric.buildActivity(activity_splash.class).setup().get();
        // A tap routes at once, without waiting out the splash delay. The button on activity_enter
        // routes the same way and also finishes its screen.
        splash.findViewById(R.id.enterBtn).performClick();
        assertEquals(activity_forget_pwd.class.getName(),
                AppRun.nextScreen(splash).getComponent().getClassName());

        activity_enter enter = Robolectric.buildActivity(activity_enter.class).setup().get();
        enter.findViewById(R.id.enterBtn).performClick();
        assertEquals(activity_forget_pwd.class.getName(),
                AppRun.nextScreen(enter).getComponent().getClassName());
        assertTrue(enter.isFinishing());
    }

    /** A screen built on BaseActivity, recording the order of its steps. */
    public static class Probe extends BaseActivity {
        final List<String> steps = new ArrayList<>();
        /**
         * BaseActivity binds this field to R.id.enterBtn in the layout that setRootView sets. With
         * click = true, it sends the field's clicks to widgetClick.
         */
        @BindView(id = R.id.enterBtn, click = true)
        private View button;
        View clicked;

        @Override
        public void setRootView() {
            steps.add("setRootView");
            setContentView(R.layout.activity_enter);
        }

        @Override
        public void initData() {
            // A true value shows that the field was bound before initData ran.
            steps.add("initData:" + (button != null));
        }

        @Override
        public void initWithSavedInstanceState(Bundle bundle) {
            // True when the Bundle passed in is the very one the base keeps in savedInstanceState.
            steps.add("initWithSavedInstanceState:" + (bundle == savedInstanceState));
        }

        @Override
        public void initWidget() {
            steps.add("initWidget");
        }

        @Override
        public void widgetClick(View v) {
            clicked = v;
        }
    }

    @Test
    public void baseActivityLifecycleAndBinding() {
        ActivityController<Probe> controller = Robolectric.buildActivity(Probe.class).setup();
        Probe probe = controller.get();
        // The fixed order in which the base runs its steps during setup.
        assertEquals("[setRootView, initData:true, initWithSavedInstanceState:true, initWidget]",
                probe.steps.toString());
        assertNotNull(probe.button);
        probe.button.performClick();
        assertTrue(probe.clicked == probe.button);
        probe.back(null);
        assertTrue(probe.isFinishing());
    }
}
