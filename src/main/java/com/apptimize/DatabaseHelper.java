/*
 * Stores queued events and string settings in a local SQLite database with two tables: events, an
 * append-only JSON log keyed by an autoincrement id, and kv, a key-value table. Events are read,
 * counted and deleted oldest first by id. Because new rows always get higher ids, deleteEvents(n)
 * after readEvents removes exactly the n oldest rows read, even if more were appended meanwhile.
 * Transactions for the event-store scope come from open.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class DatabaseHelper extends SQLiteOpenHelper implements EventStoreScope {
    static final String logTag = DatabaseHelper.class.getSimpleName();
    volatile boolean warmingUp;

    DatabaseHelper(Context context) {
        // A null cursor factory uses the default one, and version 1 is the schema that onCreate
        // builds.
        super(context, "events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE kv (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public EventStoreTransaction open() {
        return new SqliteTransaction(this);
    }

    List<JSONObject> readEvents(SQLiteDatabase db) {
        List<JSONObject> events = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT json FROM events ORDER BY id", null)) {
            while (c.moveToNext()) {
                // A row that fails to parse ends the whole loop, because the catch sits outside
                // it. The events parsed before that row are returned and the rest are left out.
                events.add(new JSONObject(c.getString(0)));
            }
        } catch (JSONException e) {
            ApptimizeLog.error(logTag, "", e);
        }
        return events;
    }

    int countEvents(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM events", null)) {
            // COUNT(*) always yields one row, so the zero fallback only covers an empty cursor.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    String getString(SQLiteDatabase db, String key) {
        try (Cursor c = db.rawQuery("SELECT value FROM kv WHERE key = ?", new String[] {key})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    JSONObject getSummary(SQLiteDatabase db) {
        JSONObject summary = new JSONObject();
        try (Cursor c = db.rawQuery("SELECT key, value FROM kv", null)) {
            while (c.moveToNext()) {
                // A NULL value leaves its key out of the summary, because JSONObject.put with null
                // removes the mapping.
                summary.put(c.getString(0), c.getString(1));
            }
        } catch (JSONException e) {
            ApptimizeLog.error(logTag, "", e);
        }
        return summary;
    }

    void addEvent(String json) {
        ContentValues values = new ContentValues();
        values.put("json", json);
        getWritableDatabase().insert("events", null, values);
    }

    void putString(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE overwrites any existing row for the key, so putString both inserts and
        // updates.
        getWritableDatabase().insertWithOnConflict("kv", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // the oldest first, as readEvents returns them
    void deleteEvents(int count) {
        getWritableDatabase().execSQL("DELETE FROM events WHERE id IN (SELECT id FROM events ORDER BY id LIMIT ?)",
                new Object[] {count});
    }

    void deleteAllEvents() {
        getWritableDatabase().delete("events", null, null);
    }
}
