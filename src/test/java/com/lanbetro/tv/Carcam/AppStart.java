package com.lanbetro.tv.Carcam;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.activity_splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the phone would (README: mvn -B test -Dtest=AppStart): the camera and
 * cloud stand-ins run, the phone is on the camera's Wi-Fi, the user allows each permission the app
 * asks for, and the app routes on by itself from activity_splash. Each screen reached is printed
 * with its visible texts and saved as a picture under target/screens/. With -Dapp.user=<phone> a
 * user is stored first, so the splash routes to the tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.Starts.class)
public class AppStart {

    /** The intents of the app's startService calls: Robolectric lists its binds among the started services too. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Starts extends ShadowContextImpl {
        /**
         * The set compares by object identity, so only the very intent objects passed to
         * `startService` match. Entries are removed as they are handled.
         */
        static final Set<Intent> started = Collections.newSetFromMap(new IdentityHashMap<>());

        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            // The intent is recorded before the call goes on, so it is already in the set when it
            // shows up on the started-service queue.
            started.add(service);
            return super.startService(service);
        }
    }

    /**
     * Numbers the saved pictures from 1, since `show` pre-increments it, so the first file is
     * "01-activity_splash.png".
     */
    private int screens = 0;
    /**
     * Keyed by service class name, holding one controller per class, so each service is created
     * only once however often it is started.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws IOException {
        AppRun.camera();
        AppRun.cloud();
        // Android creates a bound service on its first bind: the camera link is ready for binds.
        Application app = RuntimeEnvironment.getApplication();
        // Built without an intent, so `onBind` gets null. The same instance serves every bind and
        // any later start.
        ServiceController<TCPCommService> link = Robolectric.buildService(TCPCommService.class).create();
        services.put(TCPCommService.class.getName(), link);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCPCommService.class),
                link.get().onBind(null));
        AppRun.onCameraWifi("M-CAM01");
        String user = System.getProperty("app.user");
        if (user != null && !user.isEmpty()) {
            // Only a non-empty property stores a phone, and it is stored before the splash is
            // built so the splash can read it.
            new PreferencesUtil(RuntimeEnvironment.getApplication()).setString("userphone", user);
        }
        // Handles any service started during setup before the first screen exists.
        runStartedServices();
        Activity screen = Robolectric.buildActivity(activity_splash.class).setup().get();
        show(screen);
        AppRun.answerPermissions(screen, true);
        // Each hop moves the main looper clock on by 2.5 s so delayed posts fire, then follows
        // this app's next intent. The loop stops early when a screen starts none.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            Intent next = AppRun.nextScreen(screen);
            if (next == null) {
                break;
            }
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            runStartedServices();
            // The condition never holds, so this always runs the main looper for about 2 s of real
            // time and returns false. This gives background work time to post back.
            AppRun.waitFor(() -> false, 2000);
            show(screen);
        }
    }

    /** What Android does with the services the app started: creates each once and starts it (a bind only binds). */
    @SuppressWarnings("unchecked")
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Binds are skipped here, and removing the intent keeps a start from being handled
            // twice.
            if (!Starts.started.remove(intent)) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    // A first start creates the service with that start's intent.
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            // The start id is the map's size. With the TCP service already in the map, the first
            // other service created gets id 2.
            service.withIntent(intent).startCommand(0, services.size());
            System.out.println("SERVICE " + name);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("SCREEN " + activity.getClass().getName() + " " + texts);
        // A window that has not been laid out has size 0, so a 480×800 picture is drawn instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are left out.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
