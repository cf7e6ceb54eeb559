/*
 * Preference mutation that reads a stored string, generating and storing a random UUID when none
 * is present, then publishes the result through an AtomicReference.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

// Creates the value once, under the lock, when no process has stored it yet.
class CachedValueTask implements PreferenceMutation {
    final AtomicReference<String> cached;

    CachedValueTask(AtomicReference<String> cached) {
        this.cached = cached;
    }

    @Override
    public void apply(SharedPreferences current, SharedPreferences.Editor editor) {
        String value = current.getString(Capabilities.strings[16], null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            editor.putString(Capabilities.strings[16], value);
        }
        // Set on both paths, so after apply the reference holds either the stored value or the new
        // one.
        cached.set(value);
    }
}
