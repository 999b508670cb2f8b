/*
 * Stores one SQLite row per trip, keyed by its dateRaw, and returns trips as NewNotesNodatabase
 * beans or as single columns. saveDateDurationSpendPathStartRawCompleteRaw creates a trip or
 * refreshes it. saveTimeConsume, saveDistance, saveCities and SetBannedByDateRaw only update rows
 * that already exist, so before the first save they change nothing. time_contained and
 * distance_contained record that a trip's figures were already added to the totals, and once
 * time_contained is set a later save leaves time_consume alone. All instances share one OpenHelper
 * per application, and database errors are logged rather than thrown.
 */
package com.lanbetro.tv.Carcam.framework.presenter.modelImpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The trips (travel notes) cut from the camera's GPS logs, kept in SQLite. A trip is keyed by
 * dateRaw, the yyyyMMddHHmmss of its first GPS record, and keeps its raw GPS path ("rec!rec!...")
 * as bytes, its display values, the start and end coordinates, a banned (deleted) flag, and
 * whether its time and distance were already added to the totals.
 */
public class NotesDataHelper {
    private static final String TAG = "NotesDataHelper";
    private static final String DB_NAME = "notes.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "trips";

    private static final String C_DATE_RAW = "date_raw";
    private static final String C_DATE = "date";
    private static final String C_DURATION = "duration";
    private static final String C_SPEND = "spend";
    private static final String C_PATH = "path";
    private static final String C_START_LATI = "start_lati";
    private static final String C_START_LONTI = "start_lonti";
    private static final String C_COMPLETE_LATI = "complete_lati";
    private static final String C_COMPLETE_LONTI = "complete_lonti";
    private static final String C_START_LATI_SYM = "start_lati_sym";
    private static final String C_START_LONTI_SYM = "start_lonti_sym";
    private static final String C_COMPLETE_LATI_SYM = "complete_lati_sym";
    private static final String C_COMPLETE_LONTI_SYM = "complete_lonti_sym";
    private static final String C_TIME_CONSUME = "time_consume";
    private static final String C_DISTANCE = "distance";
    private static final String C_START_CITY = "start_city";
    private static final String C_COMPLETE_CITY = "complete_city";
    private static final String C_START_POSITION = "start_position";
    private static final String C_COMPLETE_POSITION = "complete_position";
    private static final String C_BANNED = "banned";
    private static final String C_TIME_CONTAINED = "time_contained";
    private static final String C_DISTANCE_CONTAINED = "distance_contained";

    /**
     * Shared by every instance and replaced only when a different application context asks for it.
     */
    private static OpenHelper sHelper;

    private final OpenHelper helper;

    public NotesDataHelper(Context context) {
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
         * Kept so getHelper can compare the cached helper's application with the caller's.
         */
        final Context app;

        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            app = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // banned defaults to the text '0', so getData lists a new trip. Both contained flags
            // start at 0, which means the trip is not yet counted in the totals. The path is
            // stored as a BLOB.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + C_DATE_RAW + " TEXT PRIMARY KEY, "
                    + C_DATE + " TEXT, "
                    + C_DURATION + " TEXT, "
                    + C_SPEND + " TEXT, "
                    + C_PATH + " BLOB, "
                    + C_START_LATI + " TEXT, "
                    + C_START_LONTI + " TEXT, "
                    + C_COMPLETE_LATI + " TEXT, "
                    + C_COMPLETE_LONTI + " TEXT, "
                    + C_START_LATI_SYM + " TEXT, "
                    + C_START_LONTI_SYM + " TEXT, "
                    + C_COMPLETE_LATI_SYM + " TEXT, "
                    + C_COMPLETE_LONTI_SYM + " TEXT, "
                    + C_TIME_CONSUME + " TEXT, "
                    + C_DISTANCE + " TEXT, "
                    + C_START_CITY + " TEXT, "
                    + C_COMPLETE_CITY + " TEXT, "
                    + C_START_POSITION + " TEXT, "
                    + C_COMPLETE_POSITION + " TEXT, "
                    + C_BANNED + " TEXT DEFAULT '0', "
                    + C_TIME_CONTAINED + " INTEGER DEFAULT 0, "
                    + C_DISTANCE_CONTAINED + " INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading drops every trip, including the banned flags and counted markers.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    /**
     * Saves one trip. A trip already saved under the same dateRaw gets the new values (its path
     * may have grown) and keeps its banned flag and what the totals already counted.
     */
    public synchronized void saveDateDurationSpendPathStartRawCompleteRaw(String dateRaw, String date, String duration,
                                                                          String spend, String path,
                                                                          String startLatiRaw, String startLontiRaw,
                                                                          String completeLatiRaw, String completeLontiRaw,
                                                                          String startLatiSymbol, String startLontiSymbol,
                                                                          String completeLatiSymbol, String completeLontiSymbol,
                                                                          String timeConsumeSeconds) {
        // A null dateRaw cannot key a row, so the call stores nothing.
        if (dateRaw == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(C_DATE, date);
        values.put(C_DURATION, duration);
        values.put(C_SPEND, spend);
        // ISO-8859-1 turns each character from 0 to 255 into exactly one byte, so a path made of
        // such characters keeps one byte per character. Characters above 255 do not survive the
        // conversion.
        values.put(C_PATH, path == null ? null : path.getBytes(Charset.forName("ISO-8859-1")));
        values.put(C_START_LATI, startLatiRaw);
        values.put(C_START_LONTI, startLontiRaw);
        values.put(C_COMPLETE_LATI, completeLatiRaw);
        values.put(C_COMPLETE_LONTI, completeLontiRaw);
        values.put(C_START_LATI_SYM, startLatiSymbol);
        values.put(C_START_LONTI_SYM, startLontiSymbol);
        values.put(C_COMPLETE_LATI_SYM, completeLatiSymbol);
        values.put(C_COMPLETE_LONTI_SYM, completeLontiSymbol);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Only time_contained is read. It decides both whether the row exists and whether its
            // time may still be replaced.
            Cursor c = db.query(TABLE, new String[]{C_TIME_CONTAINED}, C_DATE_RAW + "=?",
                    new String[]{dateRaw}, null, null, null);
            boolean exists;
            boolean timeCounted = false;
            try {
                exists = c.moveToFirst();
                if (exists) {
                    // Only the value 1 counts as counted. Anything else leaves time_consume open
                    // to replacement.
                    timeCounted = c.getInt(0) == 1;
                }
            } finally {
                c.close();
            }
            // Example: a trip saved with 600 seconds whose time was not yet counted gets the new
            // value, say 900. Once saveTimeConsume has set time_contained, a later save keeps the
            // stored time.
            if (exists) {
                if (!timeCounted) {
                    values.put(C_TIME_CONSUME, timeConsumeSeconds);
                }
                // The update carries neither banned, distance, cities nor the contained flags, so
                // a deleted trip stays deleted and counted figures stay as they are.
                db.update(TABLE, values, C_DATE_RAW + "=?", new String[]{dateRaw});
            } else {
                // A new trip gets its key and its time. Every column not supplied takes its
                // default.
                values.put(C_DATE_RAW, dateRaw);
                values.put(C_TIME_CONSUME, timeConsumeSeconds);
                db.insert(TABLE, null, values);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /** The trips not deleted, newest first. */
    public synchronized List<NewNotesNodatabase> getData() {
        List<NewNotesNodatabase> list = new ArrayList<>();
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // A row whose banned is null or anything other than "1" is listed. Sorting dateRaw as
            // text in descending order puts the newest trip first, because all keys share the
            // fourteen-digit layout.
            Cursor c = db.query(TABLE, null, C_BANNED + " IS NULL OR " + C_BANNED + "<>?",
                    new String[]{"1"}, null, null, C_DATE_RAW + " DESC");
            try {
                while (c.moveToNext()) {
                    list.add(fromCursor(c));
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return list;
    }

    /**
     * Builds a bean from a cursor that holds every column of the table. getData queries with a
     * null projection, so all of them are present.
     */
    private NewNotesNodatabase fromCursor(Cursor c) {
        NewNotesNodatabase bean = new NewNotesNodatabase();
        bean.setDateRaw(str(c, C_DATE_RAW));
        bean.setDate(str(c, C_DATE));
        bean.setDuration(str(c, C_DURATION));
        bean.setSpend(str(c, C_SPEND));
        // The stored spend fills both spend and spendRaw, because the table keeps a single spend
        // column.
        bean.setSpendRaw(str(c, C_SPEND));
        // The path comes back as the raw bytes written by the save, not as text.
        bean.setbPath(c.getBlob(c.getColumnIndexOrThrow(C_PATH)));
        bean.setStartLantiGPS(str(c, C_START_LATI));
        bean.setStartLontiGPS(str(c, C_START_LONTI));
        bean.setCompleteLantiGPS(str(c, C_COMPLETE_LATI));
        bean.setCompleteLontiGPS(str(c, C_COMPLETE_LONTI));
        bean.setStartLatiSymbol(str(c, C_START_LATI_SYM));
        bean.setStartLontiSymbol(str(c, C_START_LONTI_SYM));
        bean.setCompleteLatiSymbol(str(c, C_COMPLETE_LATI_SYM));
        bean.setCompleteLontiSymbol(str(c, C_COMPLETE_LONTI_SYM));
        bean.setTimeConsumeSeconds(str(c, C_TIME_CONSUME));
        bean.setDistance(str(c, C_DISTANCE));
        bean.setStartCity(str(c, C_START_CITY));
        bean.setCompleteCity(str(c, C_COMPLETE_CITY));
        bean.setStartPosition(str(c, C_START_POSITION));
        bean.setCompletePosition(str(c, C_COMPLETE_POSITION));
        // The contained flags become true only for the stored value 1.
        bean.setTimeContained(c.getInt(c.getColumnIndexOrThrow(C_TIME_CONTAINED)) == 1);
        bean.setDistanceContained(c.getInt(c.getColumnIndexOrThrow(C_DISTANCE_CONTAINED)) == 1);
        return bean;
    }

    private static String str(Cursor c, String column) {
        // Throws when the cursor lacks the column, which the exception handler in getData catches
        // and logs.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /** The raw GPS path of the trip, or null. */
    public synchronized byte[] getBytePathByDateRaw(String dateRaw) {
        return queryPath(C_DATE_RAW + "=?", dateRaw, null);
    }

    /** The raw GPS path of the latest trip that started at or before dateRaw, or null. */
    public synchronized byte[] getDateLowerTargetDateRaw(String dateRaw) {
        // Sorting by dateRaw descending with limit 1 picks the nearest trip that starts at or
        // before the target. Example: with trips A before B before C, a target between B and C
        // returns B's path, and a target equal to C returns C's. Banned trips are included too.
        return queryPath(C_DATE_RAW + "<=?", dateRaw, C_DATE_RAW + " DESC");
    }

    /**
     * Returns the path of the first matching row. A null argument, no match or an error gives
     * null.
     */
    private byte[] queryPath(String selection, String arg, String orderBy) {
        if (arg == null) {
            return null;
        }
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // The limit "1" keeps the cursor to one row. With a null order the row returned is
            // whichever SQLite finds first.
            Cursor c = db.query(TABLE, new String[]{C_PATH}, selection, new String[]{arg},
                    null, null, orderBy, "1");
            try {
                if (c.moveToFirst()) {
                    return c.getBlob(0);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /** {start city, end city} of the trip (either may be null), or null when there is no such trip. */
    public synchronized String[] getCitiesByDateRaw(String dateRaw) {
        if (dateRaw == null) {
            return null;
        }
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.query(TABLE, new String[]{C_START_CITY, C_COMPLETE_CITY}, C_DATE_RAW + "=?",
                    new String[]{dateRaw}, null, null, null);
            try {
                if (c.moveToFirst()) {
                    // Either element is null while that side has not been stored by saveCities.
                    return new String[]{c.getString(0), c.getString(1)};
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /** Sets the banned flag ("1" = deleted from the notes). */
    public synchronized void SetBannedByDateRaw(String dateRaw, String banned) {
        // The value is stored as given. getData hides only the exact text "1", so "0" or any other
        // value keeps the trip listed.
        ContentValues values = new ContentValues();
        values.put(C_BANNED, banned);
        update(dateRaw, values);
    }

    /** Stores the trip's time in seconds and marks it counted in the total time. */
    public synchronized void saveTimeConsume(String dateRaw, String timeConsumeSeconds) {
        ContentValues values = new ContentValues();
        values.put(C_TIME_CONSUME, timeConsumeSeconds);
        // Setting the flag to 1 stops later saves of the same trip from overwriting time_consume.
        values.put(C_TIME_CONTAINED, 1);
        update(dateRaw, values);
    }

    /** Stores the trip's distance in km and marks it counted in the total distance. */
    public synchronized void saveDistance(String dateRaw, String distance) {
        ContentValues values = new ContentValues();
        values.put(C_DISTANCE, distance);
        // The save method never writes distance, so the value stored here stays until the next
        // saveDistance.
        values.put(C_DISTANCE_CONTAINED, 1);
        update(dateRaw, values);
    }

    /** Stores the trip's start and end city as the geocoder found them (a null side stays as it was). */
    public synchronized void saveCities(String dateRaw, String startCity, String completeCity) {
        ContentValues values = new ContentValues();
        // A null city is left out of values, so the stored one survives.
        if (startCity != null) {
            values.put(C_START_CITY, startCity);
        }
        if (completeCity != null) {
            values.put(C_COMPLETE_CITY, completeCity);
        }
        // Both sides null leaves nothing to write, and the update is skipped.
        if (values.size() > 0) {
            update(dateRaw, values);
        }
    }

    /**
     * Changes an existing row only and never inserts. A null key or a key with no row changes
     * nothing, and the caller is not told.
     */
    private void update(String dateRaw, ContentValues values) {
        if (dateRaw == null) {
            return;
        }
        try {
            helper.getWritableDatabase().update(TABLE, values, C_DATE_RAW + "=?", new String[]{dateRaw});
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
