/*
 * Reads one boolean preference from the store's SharedPreferences and places it in a shared
 * AtomicReference. A caller on another thread can then pick up the result once the task has run.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadBooleanPrefRunnable extends ApptimizeTask {
    final PreferenceStore store;
    final AtomicReference value;
    final Context appContext;
    final String key;
    final boolean defValue;

    ReadBooleanPrefRunnable(PreferenceStore store, AtomicReference value, Context appContext, String key, boolean defValue) {
        this.store = store;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Disk reads are allowed because getting the preferences may load the file from storage.
        // The old policy is restored in finally even if the read throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            SharedPreferences prefs = this.store.getSharedPreferences(this.appContext);
            // A missing key yields defValue, which is autoboxed to Boolean before it is stored. A
            // value of another type under this key makes getBoolean throw ClassCastException.
            value.set(prefs.getBoolean(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
