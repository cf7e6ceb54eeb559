/*
 * Reads one string preference for the store's getString, and falls back to the default, which may
 * be null.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

class ReadStringPrefRunnable extends PrefReadTask<String> {
    ReadStringPrefRunnable(PreferenceStore store, AtomicReference<String> value, Context appContext, String key, String defValue) {
        super(store, value, appContext, key, defValue);
    }

    @Override
    String read(SharedPreferences prefs) {
        // SharedPreferences.getString throws ClassCastException if the key holds a non-string
        // value, and runLocked does not catch that.
        return prefs.getString(key, defValue);
    }
}
