/*
 * Reads one long preference for the store's getLong. The default is boxed once, when the task is
 * constructed.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

class ReadLongPrefRunnable extends PrefReadTask<Long> {
    ReadLongPrefRunnable(PreferenceStore store, AtomicReference<Long> value, Context appContext, String key, long defValue) {
        super(store, value, appContext, key, defValue);
    }

    @Override
    Long read(SharedPreferences prefs) {
        // SharedPreferences.getLong throws ClassCastException if the key holds a value of another
        // type, and runLocked does not catch that.
        return prefs.getLong(key, defValue);
    }
}
