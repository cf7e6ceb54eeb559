package com.apptimize;

import android.content.SharedPreferences;

class PreferenceClearer implements PreferenceMutation {
    final PreferenceStore outer;

    PreferenceClearer(PreferenceStore store) {
        outer = store;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.clear();
    }
}
