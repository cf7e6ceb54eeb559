/*
 * Passes one configuration transition to the SyncStateListeners registered on the sync manager,
 * reading from, to and mode from the scheduler that posted it.
 */
package com.apptimize;

class ChangeNotifyTask extends ApptimizeTask {

  final private ChangeDispatchScheduler scheduler;

  ChangeNotifyTask(ChangeDispatchScheduler scheduler) {
    this.scheduler = scheduler;
  }

  @Override
  public void run() {
    // The level is read once before the loop; when it is nonzero the loop returns after the first
    // listener is notified.
    int flag = DebugFlags.level;
    for (SyncStateListener listener : scheduler.syncManager.listeners) {
      listener.onTransition(scheduler.from, scheduler.to, scheduler.mode);
      if (flag != 0) {
        return;
      }
    }
  }
}
