package com.lanbetro.tv.Carcam.common.utils;

import android.util.Base64;

/** Base64 text. */
public class Base64Utils {

    /** The bytes as Base64 on one line. */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
