package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/** Text checks and formats. */
public class StringUtil {

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** One CJK unified ideograph. */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /** Null, empty, or only blanks. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** True if the text holds at least one Chinese character. */
    public static boolean isContainChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    /** True if the name is made of Chinese characters only (and is not empty). */
    public static boolean checkNameChese(String name) {
        if (isEmpty(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (!CHINESE.matcher(String.valueOf(name.charAt(i))).matches()) {
                return false;
            }
        }
        return true;
    }

    /** The number as shown: "138 1234 5678". formatPhoneex undoes it. */
    public static String formatPhone(String phone) {
        if (phone == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(phone.charAt(i));
        }
        return sb.toString();
    }

    /** The number without the spaces formatPhone put in. */
    public static String formatPhoneex(String phone) {
        if (phone == null) {
            return null;
        }
        return phone.replace(" ", "");
    }

    /** The map's entries ordered by value, smallest first. */
    public static Map<String, Integer> sortMapByValue(Map<String, Integer> map) {
        if (map == null || map.isEmpty()) {
            return map;
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return a.getValue().compareTo(b.getValue());
            }
        });
        Map<String, Integer> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : entries) {
            sorted.put(e.getKey(), e.getValue());
        }
        return sorted;
    }

    /** The thumbnail's name for a video name: "x.mp4" gives "x.jpg". */
    public static String getNameWithoutMP4(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return base + ".jpg";
    }

    /** The thumbnail's name for a video file's path: "/a/b/x.mp4" gives "x.jpg". */
    public static String getFileNameFromMp4FilePath(String mp4Path) {
        if (mp4Path == null) {
            return null;
        }
        return getNameWithoutMP4(new File(mp4Path).getName());
    }

    /** Applies the language chosen in the settings (default preferences "set_locale") to the context. */
    @SuppressWarnings("deprecation")
    public static void SetLanguageLocale(Context context) {
        if (context == null) {
            return;
        }
        String langCode = PreferenceManager.getDefaultSharedPreferences(context).getString("set_locale", "");
        if (langCode.equals("")) {
            return;
        }
        Locale locale;
        if (langCode.equals("zh-TW")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (langCode.startsWith("zh")) {
            locale = Locale.CHINA;
        } else if (langCode.equals("pt-BR")) {
            locale = new Locale("pt", "BR");
        } else if (langCode.startsWith("bn")) {
            locale = new Locale("bn", "IN");
        } else {
            if (langCode.contains("-")) {
                langCode = langCode.substring(0, langCode.indexOf('-'));
            }
            locale = new Locale(langCode);
        }
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
