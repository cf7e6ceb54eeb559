/*
 * When run, deletes the entry's setting from persistent settings, using the key of the entry's
 * value holder.
 */
package com.apptimize;

class SaveErrorTask extends ApptimizeTask {
    final PersistentSettings settings;
    final SettingEntry<?> entry;

    SaveErrorTask(PersistentSettings settings, SettingEntry<?> entry, Exception error) {
        this.settings = settings;
        this.entry = entry;
    }

    @Override
    public void run() {
        settings.remove(SettingEntry.getHolder(entry).getKey());
    }
}
