package com.lanbetro.tv.Carcam.home;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import standin.CameraStandIn;

import static org.robolectric.Shadows.shadowOf;

/** The camera side of the home tests: the camera stand-in, the app's TCP service, the events heard. */
public final class CameraRun {

    private CameraRun() {
    }

    /** A factory-fresh camera stand-in. */
    static void camera() {
        CameraStandIn.reset();
    }

    /**
     * Android creates the app's TCP service when a screen binds it (Robolectric is told which one);
     * startCommand on the controller is Android starting it when a screen calls startService.
     */
    static ServiceController<TCPCommService> service() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TCPCommService.class);
        ServiceController<TCPCommService> service = Robolectric.buildService(TCPCommService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCPCommService.class), service.get().onBind(intent));
        return service;
    }

    /** A page of the camera's web server, as text. */
    static String get(String path) {
        try (InputStream in = new URL("http://" + AppRun.cameraHost() + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                out.write(b, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new AssertionError(path + ": " + e, e);
        }
    }

    /** True when every machine_ini_fields key is in the prefs with the camera's value. */
    static boolean settingsCopied() {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesUtil prefs = new PreferencesUtil(app);
        for (String key : app.getResources().getStringArray(R.array.machine_ini_fields)) {
            String value = setting(key);
            if (value == null || !value.equals(prefs.getString(key, null))) {
                return false;
            }
        }
        return true;
    }

    /** A [funcset] value of the camera's system.ini. */
    static String setting(String key) {
        for (String line : get("/system.ini").split("\r?\n")) {
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1).trim();
            }
        }
        return null;
    }

    /** Records the texts of the BusEvents posted while it is registered. */
    public static class Heard {
        public final List<String> texts = new CopyOnWriteArrayList<>();

        Heard() {
            EventBus.getDefault().register(this);
        }

        public void onEvent(BusEvent event) {
            texts.add(event.getText());
        }

        long count(String text) {
            return texts.stream().filter(text::equals).count();
        }

        void stop() {
            EventBus.getDefault().unregister(this);
        }
    }
}
