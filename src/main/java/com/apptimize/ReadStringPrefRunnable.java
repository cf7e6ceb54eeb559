package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadStringPrefRunnable extends ApptimizeTask {
    final PreferenceStore2 store;
    final AtomicReference<String> value;
    final Context appContext;
    final String key;
    final String defValue;

    ReadStringPrefRunnable(PreferenceStore2 store, AtomicReference<String> value, Context appContext, String key, String defValue) {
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
            value.set(store.getSharedPreferences(appContext).getString(key, defValue));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
