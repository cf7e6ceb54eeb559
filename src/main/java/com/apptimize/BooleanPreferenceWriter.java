/*
 * Holds one key and one boolean and, when applied, writes that pair into the supplied editor.
 * Neither the current preferences nor the stored store are read during apply.
 */
package com.apptimize;

import android.content.SharedPreferences;

class BooleanPreferenceWriter implements PreferenceMutation {

    final PreferenceStore store;

    final String key;

    final boolean value;

    BooleanPreferenceWriter(PreferenceStore store, String key, boolean value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences current, SharedPreferences.Editor editor) {
        editor.putBoolean(this.key, this.value);
    }
}
