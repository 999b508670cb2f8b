package com.lanbetro.tv.Carcam.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** MD5 digests. */
public class MD5Util {

    /** The MD5 of the text's UTF-8 bytes as 32 lowercase hex digits; null for null. */
    public static String getMD5(String str) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
