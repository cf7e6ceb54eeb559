package com.apptimize;

import android.content.SharedPreferences;

class LongPreferenceWriter implements PreferenceMutation
{
    LongPreferenceWriter(PreferenceStore outer, String key, long value)
    {
        this.outer = outer;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences oldPrefs, SharedPreferences.Editor editor)
    {
        editor.putLong(key, value);
    }

    final String key;
    final long value;
    final PreferenceStore outer;
}
