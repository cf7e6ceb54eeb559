/*
 * Clears every entry through the given editor, which takes effect only once the caller commits or
 * applies that editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PreferenceClearer implements PreferenceMutation {
    final PreferenceStore store;

    PreferenceClearer(PreferenceStore store) {
        this.store = store;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.clear();
    }
}
