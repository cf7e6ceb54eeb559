/*
 * Reports the sync manager's staleness and the scheduler's new results to the registered listeners
 * through onStateChanged.
 */
package com.apptimize;

class ResultsNotifyTask extends ApptimizeTask {

  final private ResultsDispatchScheduler scheduler;

  ResultsNotifyTask(ResultsDispatchScheduler scheduler) {
    this.scheduler = scheduler;
  }

  @Override
  public void run() {
    // A nonzero level limits the notification to the first listener; isStale is called again for
    // each listener that is notified.
    int flag = DebugFlags.level;
    for (SyncStateListener listener : scheduler.syncManager.listeners) {
      listener.onStateChanged(scheduler.syncManager.isStale(), scheduler.newResults);
      if (flag != 0) {
        return;
      }
    }
  }
}
