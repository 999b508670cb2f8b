/*
 * Builds a dialog with a date picker above a 24-hour time picker and writes the chosen moment back
 * into a text view. dateTimePicKDialog seeds the pickers from the view's text, then from the
 * constructor's initDateTime, then from the current time. parse tries each input pattern in turn
 * until one yields a date. format turns the picker values back into text with the seconds set to
 * zero.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date and time picker dialog. It starts at the time shown in its target view (or the initial
 * time given, or now) and writes the pick into the target as "yyyy-MM-dd HH:mm:ss".
 */
public class DateTimePickDialogUtil {
    private static final String OUT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Order matters because parsing need not consume the whole text: "yyyy-MM-dd HH:mm" would
     * accept "2020-01-02 03:04:05" and drop the seconds, so the pattern with seconds is tried
     * first.
     */
    private static final String[] IN_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy年MM月dd日 HH:mm"};

    private final Activity activity;
    private final String initDateTime;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog ad;

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    /** Reads "yyyy-M-d H:mm[:ss]" style text (any run of blanks between date and time). */
    static Calendar parse(String text) {
        if (StringUtil.isEmpty(text)) {
            return null;
        }
        // Collapses runs of blanks so that "2020-01-02   03:04" matches the single space in the
        // patterns.
        String t = text.trim().replaceAll("\\s+", " ");
        for (String p : IN_PATTERNS) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                // Lenient parsing rolls out-of-range fields over; for example, month 13 becomes
                // January of the next year.
                f.setLenient(true);
                Date d = f.parse(t);
                if (d != null) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    return c;
                }
            } catch (Exception ignored) {
            }
        }
        // Null when no pattern matches; the caller then falls back to the next source.
        return null;
    }

    /**
     * Month is zero-based, as DatePicker.getMonth() returns it; (y, 0, 5, 9, 7) gives "y-01-05
     * 09:07:00".
     */
    static String format(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute, 0);
        return new SimpleDateFormat(OUT_PATTERN, Locale.US).format(c.getTime());
    }

    @SuppressWarnings("deprecation")
    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        Calendar calendar = inputDate == null ? null : parse(inputDate.getText().toString());
        if (calendar == null) {
            calendar = parse(initDateTime);
        }
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(activity);
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        layout.addView(datePicker);
        layout.addView(timePicker);

        // Calendar.MONTH is zero-based like DatePicker, so it passes through without a shift.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        ad = new AlertDialog.Builder(activity)
                .setTitle("设置时间")
                .setView(layout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    // The pickers are read at click time, so the result reflects the user's edits.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (inputDate != null) {
                            inputDate.setText(format(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        return ad;
    }
}
