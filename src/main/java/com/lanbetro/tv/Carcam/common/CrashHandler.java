/*
 * Installs itself in init as the process-wide default uncaught-exception handler and remembers
 * whichever handler was there before. On a crash, uncaughtException builds a text report (time,
 * thread name, device, stack trace), logs it, tries to write it to a timestamped file in the
 * folder getCrashDir picks, and then passes the same thread and exception on to the remembered
 * handler. The context given to init is used only for the internal-storage fallback folder.
 */
package com.lanbetro.tv.Carcam.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.constants.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches an uncaught exception: logs it, writes it to a file in the app's crash folder, then
 * hands it on to the handler that was in place before (which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    /**
     * Null when no handler was installed before init; in that case a crash stops here once the
     * report is saved.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Initialising twice must not make the handler hand on to itself.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String report = buildReport(thread, ex);
        Log.e(TAG, report);
        // A failure writing the file is only logged, so the previous handler is still reached.
        try {
            saveReport(report);
        } catch (Throwable t) {
            Log.e(TAG, "崩溃日志保存失败 : " + t);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private String buildReport(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Locale.US keeps the digits ASCII whatever the device locale is.
        pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        pw.println("thread: " + (thread == null ? "" : thread.getName()));
        pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + " / Android " + Build.VERSION.RELEASE);
        if (ex != null) {
            ex.printStackTrace(pw);
        }
        pw.flush();
        return sw.toString();
    }

    /** The crash folder under the app's folder on external storage, or the app's files dir. */
    File getCrashDir() {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Constant.SDPath.PATH_SYSTEM_ROOT + "crash");
        }
        // Falls back to the files dir when storage is not mounted or the external folder cannot be
        // made. Without a context, the result may be null or a folder that does not exist, and the
        // write in saveReport then fails into the catch in uncaughtException.
        if ((dir == null || (!dir.exists() && !dir.mkdirs())) && mContext != null) {
            dir = new File(mContext.getFilesDir(), "crash");
            dir.mkdirs();
        }
        return dir;
    }

    private void saveReport(String report) throws Exception {
        File dir = getCrashDir();
        if (dir == null) {
            return;
        }
        // Names have one-second resolution, so two crashes in the same second write the same file
        // and the later one replaces the earlier.
        String name = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".log";
        FileOutputStream fos = new FileOutputStream(new File(dir, name));
        try {
            fos.write(report.getBytes("UTF-8"));
        } finally {
            fos.close();
        }
        Log.e(TAG, "崩溃日志已保存 : " + new File(dir, name).getAbsolutePath());
    }
}
