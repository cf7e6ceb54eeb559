/*
 * When run, posts under the database helper's log tag a DatabaseWarmupTask that opens the helper's
 * writable database.
 */
package com.apptimize;

class DatabaseTaskScheduler extends ApptimizeTask {

  final DatabaseHelper databaseHelper;

  DatabaseTaskScheduler(DatabaseHelper databaseHelper) {
    this.databaseHelper = databaseHelper;
  }

  @Override
  public void run() {
    Dispatcher.post(DatabaseHelper.logTag, new DatabaseWarmupTask(this));
  }
}
