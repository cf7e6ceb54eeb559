/*
 * Base task that reads one preference value into a shared reference. Subclasses supply only the
 * typed lookup.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

abstract class PrefReadTask<T> extends ApptimizeTask {
    final PreferenceStore store;
    final AtomicReference<T> value;
    final Context appContext;
    final String key;
    final T defValue;

    PrefReadTask(PreferenceStore store, AtomicReference<T> value, Context appContext, String key, T defValue) {
        this.store = store;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    abstract T read(SharedPreferences prefs);

    @Override
    public void run() {
        // Disk reads are allowed for this run because loading shared preferences can touch disk.
        // The previous StrictMode policy is restored in finally even if read throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            // The value read replaces whatever the reference held, including the default the
            // caller seeded it with.
            value.set(read(store.getSharedPreferences(appContext)));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
