/*
 * Batches preference edits on one editor. Nothing is saved until commit, which writes
 * synchronously, and close does nothing.
 */
package com.apptimize;

import android.content.SharedPreferences;

class StoreWriter {
    private final SharedPreferences.Editor editor;

    StoreWriter(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    void putString(String key, String value) {
        editor.putString(key, value);
    }

    void remove(String key) {
        editor.remove(key);
    }

    void commit() {
        editor.commit();
    }

    void close() {
    }
}
