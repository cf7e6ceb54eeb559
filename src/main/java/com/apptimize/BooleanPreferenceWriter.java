package com.apptimize;

import android.content.SharedPreferences;

class BooleanPreferenceWriter implements PreferenceMutation {

    final PreferenceStore2 store;

    final String key;

    final boolean value;

    BooleanPreferenceWriter(PreferenceStore2 store, String key, boolean value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences current, SharedPreferences.Editor editor) {
        editor.putBoolean(this.key, this.value);
    }
}
