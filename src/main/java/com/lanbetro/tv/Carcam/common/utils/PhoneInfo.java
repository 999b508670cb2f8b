package com.lanbetro.tv.Carcam.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/** The phone's own number from its SIM, when the app may read it. */
public class PhoneInfo {
    private static final String TAG = "PhoneInfo";

    private final Context context;
    private final TelephonyManager telephonyManager;

    public PhoneInfo(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private boolean granted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The SIM's number without "+86"/"86", or null when unknown or not permitted (it needs
     * READ_PHONE_STATE, or READ_PHONE_NUMBERS / READ_SMS).
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public String getNativePhoneNumber() {
        if (telephonyManager == null) {
            return null;
        }
        if (!granted(Manifest.permission.READ_PHONE_STATE)
                && !granted(Manifest.permission.READ_SMS)
                && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && granted(Manifest.permission.READ_PHONE_NUMBERS))) {
            Log.e(TAG, "没有读取手机号码的权限");
            return null;
        }
        try {
            String number = telephonyManager.getLine1Number();
            if (StringUtil.isEmpty(number)) {
                return null;
            }
            number = number.replace(" ", "").replace("-", "");
            if (number.startsWith("+86")) {
                number = number.substring(3);
            } else if (number.startsWith("86") && number.length() == 13) {
                number = number.substring(2);
            }
            return number;
        } catch (SecurityException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }
}
