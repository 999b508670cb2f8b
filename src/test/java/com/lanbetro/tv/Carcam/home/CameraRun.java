package com.lanbetro.tv.Carcam.home;

import android.app.Application;

import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;

import org.robolectric.RuntimeEnvironment;

/** The camera side of the home tests: what the app keeps of the camera stand-in. */
public final class CameraRun {

    private CameraRun() {
    }

    /** True when every machine_ini_fields key is in the prefs with the camera's value. */
    static boolean settingsCopied() {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesUtil prefs = new PreferencesUtil(app);
        for (String key : app.getResources().getStringArray(R.array.machine_ini_fields)) {
            String value = AppRun.cameraSetting(key);
            if (value == null || !value.equals(prefs.getString(key, null))) {
                return false;
            }
        }
        return true;
    }
}
