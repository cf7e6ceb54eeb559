package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

class SnapshotSource {
    private final SharedPreferences prefs;
    private final Context context;
    private DatabaseHelper scope;

    SnapshotSource(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.context = context;
    }

    // the event store
    synchronized DatabaseHelper getScope() {
        if (scope == null) {
            scope = new DatabaseHelper(context);
        }
        return scope;
    }

    String load() {
        return prefs.getString("state", null);
    }

    void save(String state) {
        prefs.edit().putString("state", state).commit();
    }

    SnapshotSource open() {
        return this;
    }

    StoreReader reader() {
        return new StoreReader(prefs);
    }

    StoreWriter writer() {
        return new StoreWriter(prefs.edit());
    }
}
