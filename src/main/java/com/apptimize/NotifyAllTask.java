/*
 * Calls onRefresh on the listeners registered with the sync manager of the scheduler that posted
 * this task.
 */
package com.apptimize;

class NotifyAllTask extends ApptimizeTask {

  final private ListenerNotifyScheduler scheduler;

  NotifyAllTask(ListenerNotifyScheduler scheduler) {
    this.scheduler = scheduler;
  }

  @Override
  public void run() {
    // When the level is nonzero, only the first listener is refreshed.
    int flag = DebugFlags.level;
    for (SyncStateListener listener : scheduler.syncManager.listeners) {
      listener.onRefresh();
      if (flag != 0) {
        return;
      }
    }
  }
}
