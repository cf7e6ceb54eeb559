/*
 * Records one long preference write; apply puts the value under the key on the editor and ignores
 * the old preferences and the store.
 */
package com.apptimize;

import android.content.SharedPreferences;

class LongPreferenceWriter implements PreferenceMutation
{
    LongPreferenceWriter(PreferenceStore store, String key, long value)
    {
        this.store = store;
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
    final PreferenceStore store;
}
