/*
 * Reads strings from preferences and returns null when a key is absent; finish and close do
 * nothing.
 */
package com.apptimize;

import android.content.SharedPreferences;

class StoreReader {
    private final SharedPreferences prefs;

    StoreReader(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    String getString(String key) {
        return prefs.getString(key, null);
    }

    void finish() {
    }

    void close() {
    }
}
