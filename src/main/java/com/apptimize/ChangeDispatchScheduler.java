/*
 * Holds a sync manager, two configuration snapshots and an update mode. When run, it posts a
 * ChangeNotifyTask under the manager's log tag, and that task reports the transition to the
 * manager's listeners.
 */
package com.apptimize;

class ChangeDispatchScheduler extends ApptimizeTask {
  final SyncManager syncManager;
  final ConfigSnapshot from;
  final ConfigSnapshot to;
  final UpdateMode mode;

  ChangeDispatchScheduler(SyncManager syncManager, ConfigSnapshot from, ConfigSnapshot to, UpdateMode mode) {
    this.syncManager = syncManager;
    this.from = from;
    this.to = to;
    this.mode = mode;
  }

  @Override
  public void run() {
    Dispatcher.post(SyncManager.logTag, new ChangeNotifyTask(this));
  }
}
