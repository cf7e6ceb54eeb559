/*
 * Preference change that puts its string value under its key on the given editor, without reading
 * the current values.
 */
package com.apptimize;

import android.content.SharedPreferences;

class StringPreferenceWriter implements PreferenceMutation {
    final String key;
    final String value;

    StringPreferenceWriter(PreferenceStore store, String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences current, SharedPreferences.Editor editor) {
        editor.putString(key, value);
    }
}
