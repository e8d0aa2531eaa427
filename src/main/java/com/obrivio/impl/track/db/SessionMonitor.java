/*
 * Keeps tracking events in one SQLite table and drains them one at a time to StatsReporter.
 * Callers add rows through insert on the shared instance. pollOnce reads the lowest-id row,
 * flattens its non-null columns into one key=value string, reports it and deletes the row. Both
 * methods lock the same instance, so an insert cannot interleave with a read-report-delete cycle.
 * A caller loops on pollOnce until it returns true.
 */
package com.obrivio.impl.track.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.stats.StatsReporter;

/**
 * Tracking events kept in SQLite until they are uploaded with StatsReporter.
 */
public final class SessionMonitor extends SQLiteOpenHelper {
    private static SessionMonitor instance;
    private final Context context;

    private SessionMonitor(Context context) {
        super(context, "obrivio_tracking.db", null, 1);
        this.context = context;
    }

    public static synchronized SessionMonitor getInstance(Context context) {
        if (instance == null) {
            // Storing the application context avoids holding on to whatever Activity asked first
            // for the life of the process.
            instance = new SessionMonitor(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With the column list, this builds "CREATE TABLE events (_id INTEGER PRIMARY KEY
        // AUTOINCREMENT, placement_id TEXT, ..., state TEXT)", so every value column is stored as
        // text.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TrackingColumns.TABLE + " (" + TrackingColumns.ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : TrackingColumns.VALUES) {
            sql.append(", ").append(column).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all stored events instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TrackingColumns.TABLE);
        onCreate(db);
    }

    public synchronized long insert(ContentValues values) {
        try {
            return getWritableDatabase().insert(TrackingColumns.TABLE, null, values);
        } catch (Throwable t) {
            t.printStackTrace();
            // -1 matches what SQLiteDatabase.insert itself returns on failure, so callers check
            // only one value.
            return -1;
        }
    }

    /**
     * Sends the oldest event and deletes it. Returns true once no event is left (or the table
     * cannot be read), false while there may be more.
     */
    public static boolean pollOnce(SessionMonitor monitor) {
        synchronized (monitor) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = monitor.getWritableDatabase();
                // Ordering by _id with a limit of "1" picks the oldest stored event.
                cursor = db.query(TrackingColumns.TABLE, null, null, null, null, null, TrackingColumns.ID, "1");
                if (!cursor.moveToFirst()) {
                    return true;
                }
                StringBuilder row = new StringBuilder();
                for (String column : TrackingColumns.VALUES) {
                    String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
                    if (value != null) {
                        // Example: placement_id "p1" and result "ok", with every other column
                        // null, give "placement_id=p1&result=ok".
                        row.append(row.length() > 0 ? "&" : "").append(column).append('=').append(value);
                    }
                }
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(TrackingColumns.ID));
                StatsReporter.report(monitor.context, AdConstants.EVENT_STAT, row.toString(), System.currentTimeMillis());
                // The row is deleted only after report returns, so an exception from report leaves
                // it for a later pass.
                db.delete(TrackingColumns.TABLE, TrackingColumns.ID + " = ?", new String[]{String.valueOf(id)});
                return false;
            } catch (Throwable t) {
                t.printStackTrace();
                // Returning true on any failure ends a caller's loop instead of retrying an
                // unreadable table without end.
                return true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
