/*
 * Task that writes the persistent settings to storage by calling save when run.
 */
package com.apptimize;

class SaveSettingsTask extends ApptimizeTask {
  final private PersistentSettings persistentSettings;

  SaveSettingsTask(PersistentSettings persistentSettings) {
    this.persistentSettings = persistentSettings;
  }

  @Override
  public void run() {
    persistentSettings.save();
  }
}
