/*
 * Maps History objects to rows of one SQLite table keyed by object id. A helper creates the table
 * on first open, and drops and recreates it when the schema version changes. Every read goes
 * through query, which sorts by date descending and builds a fresh History per row. Writes replace
 * by key, so storing the same object id twice leaves one row holding the last values. The helper
 * uses the static application context, so a DataManager must be built after the application's
 * onCreate.
 */
package com.miretor.callrecorder.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miretor.callrecorder.CallRecorderApplication;
import com.miretor.callrecorder.core.History;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the recorded calls in SQLite, one row per recording file.
 */
public class DataManager {

    private static final String TABLE = "histories";
    private static final String OBJECT_ID = "objectId";
    private static final String DATE = "date";
    private static final String COMING = "coming";
    private static final String SYNCED = "synced";

    private final SQLiteOpenHelper helper;

    public DataManager() {
        helper = new DatabaseHelper(CallRecorderApplication.getAppContext());
    }

    public List<History> getHistories() {
        return query(null, null);
    }

    /**
     * coming is "1" for incoming and "0" for outgoing calls.
     */
    public List<History> getHistoriesByComing(String coming) {
        // Bound as a text argument; the column has INTEGER affinity, so SQLite converts "1" to a
        // number and it matches rows stored with 1.
        return query(COMING + " = ?", new String[] { coming });
    }

    public List<History> getHistoriesBySynced(boolean synced) {
        // Booleans become "1" and "0" to match how storeHistory writes the flag.
        return query(SYNCED + " = ?", new String[] { synced ? "1" : "0" });
    }

    /**
     * Inserts the history, or replaces the row with the same object id.
     */
    public void storeHistory(History history) {
        ContentValues values = new ContentValues();
        values.put(OBJECT_ID, history.getObjectId());
        values.put("name", history.getName());
        values.put("number", history.getNumber());
        values.put(DATE, history.getDate());
        values.put(COMING, history.getComing());
        values.put(SYNCED, history.isSynced() ? 1 : 0);
        // CONFLICT_REPLACE removes the existing row with the same primary key before inserting, so
        // a re-stored history keeps only its new values.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteHistory(String[] objectIds) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One delete statement per id; ids with no row are skipped without error, and an empty
        // array deletes nothing.
        for (String objectId : objectIds) {
            db.delete(TABLE, OBJECT_ID + " = ?", new String[] { objectId });
        }
    }

    /** Newest first. */
    private List<History> query(String selection, String[] args) {
        List<History> histories = new ArrayList<History>();
        // A null selection and null args, as getHistories passes, return every row.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, selection, args, null,
                null, DATE + " DESC");
        try {
            // The cursor starts before the first row, so an empty result gives an empty list, not
            // null.
            while (cursor.moveToNext()) {
                History history = new History();
                history.setObjectId(cursor.getString(cursor.getColumnIndexOrThrow(OBJECT_ID)));
                history.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                history.setNumber(cursor.getString(cursor.getColumnIndexOrThrow("number")));
                history.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(DATE)));
                history.setComing(cursor.getInt(cursor.getColumnIndexOrThrow(COMING)));
                history.setSynced(cursor.getInt(cursor.getColumnIndexOrThrow(SYNCED)) == 1);
                histories.add(history);
            }
        } finally {
            // Closed in finally, so the cursor is not leaked when getColumnIndexOrThrow throws on
            // a missing column.
            cursor.close();
        }
        return histories;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Version 1. Raising it runs onUpgrade, which drops every stored history.
            super(context, "callrecorder.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // objectId is the primary key, and that is what lets storeHistory replace rows by id.
            db.execSQL("CREATE TABLE " + TABLE + " (" + OBJECT_ID + " TEXT PRIMARY KEY, name TEXT, "
                    + "number TEXT, " + DATE + " INTEGER, " + COMING + " INTEGER, " + SYNCED
                    + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
