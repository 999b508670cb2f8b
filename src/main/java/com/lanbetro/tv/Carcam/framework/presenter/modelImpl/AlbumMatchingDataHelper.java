/*
 * Keeps one SQLite row per picture file name, holding where the picture was saved, the
 * yyyyMMddHHmmss time it was taken and a downloaded flag, and finds the saved pictures inside a
 * time window. insertOneImage and recordImageDownloaded both go through upsert, so they may run in
 * either order: the first creates the row and the second fills in only its own columns. Every
 * instance in the application shares the OpenHelper returned by getHelper. Times compare as plain
 * text, which matches their order in time because each time timeOf produces has fourteen digits.
 */
package com.lanbetro.tv.Carcam.framework.presenter.modelImpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.bean.ImageSdBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The camera's alarm pictures downloaded to the phone, kept in SQLite with the time each was
 * taken (yyyyMMddHHmmss), so a trip can show the pictures taken during it.
 */
public class AlbumMatchingDataHelper {
    private static final String TAG = "AlbumMatchingDataHelper";
    private static final String DB_NAME = "album_matching.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "images";

    private static final String C_FILE_NAME = "file_name";
    private static final String C_PATH = "path";
    private static final String C_TIME = "time";
    private static final String C_DOWNLOADED = "downloaded";

    /**
     * find() takes the first run of fourteen digits anywhere in the name, so a sixteen-digit run
     * yields only its first fourteen.
     */
    private static final Pattern TIME_IN_NAME = Pattern.compile("(\\d{14})");

    /**
     * Cached across instances and replaced when a different application context asks for it.
     */
    private static OpenHelper sHelper;

    private final OpenHelper helper;

    public AlbumMatchingDataHelper(Context context) {
        helper = getHelper(context);
    }

    private static synchronized OpenHelper getHelper(Context context) {
        // A context without an application context is used as it is.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // One helper per application (a new application, as in a fresh process, opens its own).
        if (sHelper == null || sHelper.app != app) {
            sHelper = new OpenHelper(app);
        }
        return sHelper;
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        /**
         * Lets getHelper tell whether the cached helper belongs to the current application.
         */
        final Context app;

        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            app = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // file_name as primary key makes each picture one row, and downloaded starts at 0, so
            // a row created by insertOneImage reads as not yet downloaded.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + C_FILE_NAME + " TEXT PRIMARY KEY, "
                    + C_PATH + " TEXT, "
                    + C_TIME + " TEXT, "
                    + C_DOWNLOADED + " INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading discards every stored picture and starts with an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    /**
     * Records a picture saved at imageFilePath. Its time is the yyyyMMddHHmmss in its name, or
     * else the file's modification time.
     */
    public synchronized void insertOneImage(String imageFilePath, String fileName) {
        // A null name cannot key a row, so nothing is stored.
        if (fileName == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(C_PATH, imageFilePath);
        values.put(C_TIME, timeOf(imageFilePath, fileName));
        // An existing row keeps its downloaded flag, because values does not carry that column.
        upsert(fileName, values);
    }

    /** Marks the camera's picture as downloaded. */
    public synchronized void recordImageDownloaded(String fileName) {
        if (fileName == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(C_DOWNLOADED, 1);
        upsert(fileName, values);
    }

    /** The pictures with a path taken from startRaw to completeRaw (both yyyyMMddHHmmss), oldest first. */
    public synchronized List<ImageSdBean> getImagesInByDate(String startRaw, String completeRaw) {
        List<ImageSdBean> list = new ArrayList<>();
        // Missing bounds give an empty list, not null.
        if (startRaw == null || completeRaw == null) {
            return list;
        }
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // Both bounds are inclusive, and rows without a path are skipped; such rows exist when
            // recordImageDownloaded ran before insertOneImage.
            Cursor c = db.query(TABLE, new String[]{C_PATH, C_TIME},
                    C_TIME + ">=? AND " + C_TIME + "<=? AND " + C_PATH + " IS NOT NULL",
                    new String[]{startRaw, completeRaw}, null, null, C_TIME + " ASC");
            try {
                while (c.moveToNext()) {
                    // Each bean gets the saved path and its fourteen-digit time.
                    list.add(new ImageSdBean(c.getString(0), c.getString(1)));
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            // A failure is only logged, and the rows read before it are still returned.
            Log.e(TAG, e.toString());
        }
        return list;
    }

    /**
     * Tries an update first and inserts only when no row matched, so columns missing from values
     * keep their stored values. file_name is added to the caller's values object only for the
     * insert. Failures are logged, not reported.
     */
    private void upsert(String fileName, ContentValues values) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            int n = db.update(TABLE, values, C_FILE_NAME + "=?", new String[]{fileName});
            if (n == 0) {
                values.put(C_FILE_NAME, fileName);
                db.insert(TABLE, null, values);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private static String timeOf(String path, String fileName) {
        Matcher m = TIME_IN_NAME.matcher(fileName);
        // A time in the name wins over the file's own time.
        if (m.find()) {
            return m.group(1);
        }
        long t = 0;
        if (path != null) {
            // lastModified returns 0 for a file that does not exist, and the next step covers that
            // case.
            t = new File(path).lastModified();
        }
        if (t == 0) {
            // With neither a time in the name nor a usable file, the picture is stamped with the
            // current moment.
            t = System.currentTimeMillis();
        }
        // Locale.US keeps the digits ASCII so the text comparisons in getImagesInByDate hold. The
        // format uses the device's default time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(t));
    }
}
