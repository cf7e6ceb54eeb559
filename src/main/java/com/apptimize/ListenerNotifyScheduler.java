/*
 * When run, posts under the sync manager's log tag a NotifyAllTask that calls onRefresh on the
 * manager's listeners.
 */
package com.apptimize;

class ListenerNotifyScheduler extends ApptimizeTask {

  final SyncManager syncManager;

  ListenerNotifyScheduler(SyncManager syncManager) {
    this.syncManager = syncManager;
  }

  @Override
  public void run() {
    Dispatcher.post(SyncManager.logTag, new NotifyAllTask(this));
  }
}
