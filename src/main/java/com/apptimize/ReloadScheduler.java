package com.apptimize;

// Runs a forced sync off the SDK thread.
class ReloadScheduler {
    final MetadataDownloader outer;

    ReloadScheduler(MetadataDownloader outer) {
        this.outer = outer;
    }

    void schedule() {
        BackgroundExecutors.scheduler.execute(new ReloadTask(this));
    }
}
