package com.apptimize;

class ResultsNotifyTask extends ApptimizeTask {

  final private StoreResultsTask scheduler;

  ResultsNotifyTask(StoreResultsTask scheduler) {
    this.scheduler = scheduler;
  }

  @Override
  public void run() {
    int flag = DebugFlags.level;
    for (ViewStateListener listener : scheduler.syncManager.listeners) {
      listener.onStateChanged(scheduler.syncManager.isStale(), scheduler.newResults);
      if (flag != 0) {
        return;
      }
    }
  }
}
