package com.apptimize;

class CleanupTask extends ApptimizeTask {
  final private PersistentSettings persistentSettings;

  CleanupTask(PersistentSettings persistentSettings) {
    this.persistentSettings = persistentSettings;
  }

  @Override
  public void run() {
    persistentSettings.save();
  }
}
