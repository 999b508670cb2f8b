package com.lanbetro.tv.Carcam.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times and durations as text. Millisecond values come in as decimal text. */
public class DateUtil {

    private static long parseMs(String ms) {
        if (ms == null) {
            return 0;
        }
        try {
            return (long) Double.parseDouble(ms.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A duration in ms as "mm:ss" (minutes past 59 keep counting). */
    public static String getTimemmss(String ms) {
        long seconds = parseMs(ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A duration in ms as "HH:mm:ss". */
    public static String getTimeHHmmss(String ms) {
        long seconds = parseMs(ms) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /** A moment in ms (local time) in the given pattern. */
    public static String getTimeByLong(String ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(parseMs(ms)));
    }

    /** A moment in ms as "yyyyMMddHHmmss", for file names. */
    public static String getPhotoTime(String ms) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(parseMs(ms)));
    }

    /** "yyyyMMddHHmmss" as "yyyy-MM-dd HH:mm:ss"; the text itself when it does not parse. */
    public static String toNewDateEx(String yyyyMMddHHmmss) {
        try {
            Date d = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(yyyyMMddHHmmss);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
        } catch (Exception e) {
            return yyyyMMddHHmmss;
        }
    }

    /** "yyyyMMddHHmmss" (local time) as epoch milliseconds in decimal text; "0" when it does not parse. */
    public static String getTime(String yyyyMMddHHmmss) {
        try {
            Date d = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(yyyyMMddHHmmss);
            return String.valueOf(d.getTime());
        } catch (ParseException | NullPointerException e) {
            return "0";
        }
    }
}
