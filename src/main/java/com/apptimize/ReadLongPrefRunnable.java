package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadLongPrefRunnable extends ApptimizeTask {
    final PreferenceStore2 store;
    final AtomicReference<Long> value;
    final Context appContext;
    final String key;
    final long defValue;

    ReadLongPrefRunnable(PreferenceStore2 store, AtomicReference<Long> value, Context appContext, String key, long defValue) {
        this.store = store;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            value.set(store.getSharedPreferences(appContext).getLong(key, defValue));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
