/*
 * Opens the helper's writable database with its warmingUp flag raised, and lowers the flag once
 * getWritableDatabase returns.
 */
package com.apptimize;

class DatabaseWarmupTask extends ApptimizeTask {

  final private DatabaseTaskScheduler scheduler;

  DatabaseWarmupTask(DatabaseTaskScheduler scheduler) {
    this.scheduler = scheduler;
  }

  @Override
  public void run() {
    scheduler.databaseHelper.warmingUp = true;
    scheduler.databaseHelper.getWritableDatabase();
    scheduler.databaseHelper.warmingUp = false;
  }
}
