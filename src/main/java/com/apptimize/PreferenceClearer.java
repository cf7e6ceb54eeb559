package com.apptimize;

import android.content.SharedPreferences;

class PreferenceClearer implements PreferenceMutation {
    final PreferenceStore2 outer;

    PreferenceClearer(PreferenceStore2 store) {
        outer = store;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.clear();
    }
}
