/*
 * One change to make to preferences, given the current values and an editor to write through.
 */
package com.apptimize;

import android.content.SharedPreferences;

interface PreferenceMutation {
    void apply(SharedPreferences current, SharedPreferences.Editor editor);
}
