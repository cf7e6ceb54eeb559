package com.apptimize;

class ChangeDispatchScheduler extends ApptimizeTask {
  final SyncManager syncManager;
  final SyncState from;
  final SyncState to;
  final UpdateMode onOtherProcess;

  ChangeDispatchScheduler(SyncManager syncManager, SyncState from, SyncState to, UpdateMode onOtherProcess) {
    this.syncManager = syncManager;
    this.from = from;
    this.to = to;
    this.onOtherProcess = onOtherProcess;
  }

  @Override
  public void run() {
    Dispatcher.post(SyncManager.logTag, new ChangeNotifyTask(this));
  }
}
