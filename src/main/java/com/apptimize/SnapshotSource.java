/*
 * Keeps state text in a named private SharedPreferences file under the key "state". The database
 * is opened lazily on first use.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

class SnapshotSource {
    private final SharedPreferences prefs;
    private final Context context;
    private DatabaseHelper database;

    SnapshotSource(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.context = context;
    }

    // the event store
    synchronized DatabaseHelper getScope() {
        // The method is synchronized, so concurrent first calls share one DatabaseHelper.
        if (database == null) {
            database = new DatabaseHelper(context);
        }
        return database;
    }

    String load() {
        return prefs.getString("state", null);
    }

    void save(String state) {
        // commit writes synchronously, so the state is on disk when save returns.
        prefs.edit().putString("state", state).commit();
    }

    SnapshotSource open() {
        return this;
    }

    /**
     * The reader and writer share these preferences; the writer's edits are saved only when its
     * commit runs.
     */
    StoreReader reader() {
        return new StoreReader(prefs);
    }

    StoreWriter writer() {
        return new StoreWriter(prefs.edit());
    }
}
