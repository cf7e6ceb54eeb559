/*
 * Preference change that stores its value under the key at index 35 of Capabilities.strings,
 * without reading the current preferences.
 */
package com.apptimize;

import android.content.SharedPreferences;

class StoredIdWriter implements PreferenceMutation {
    final String value;

    StoredIdWriter(String value) {
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences current, SharedPreferences.Editor editor) {
        editor.putString(Capabilities.strings[35], value);
    }
}
