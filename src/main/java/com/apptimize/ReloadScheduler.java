package com.apptimize;

// Runs a forced sync off the SDK thread.
class ReloadScheduler {
    final SyncManager2 outer;

    ReloadScheduler(SyncManager2 outer) {
        this.outer = outer;
    }

    void schedule() {
        BackgroundExecutors.scheduler.execute(new ReloadTask(this));
    }
}
