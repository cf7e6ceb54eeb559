/*
 * Holds the metadata downloader and hands a ReloadTask for it to the shared background scheduler
 * executor.
 */
package com.apptimize;

// Runs a forced sync off the SDK thread.
class ReloadScheduler {
    final MetadataDownloader downloader;

    ReloadScheduler(MetadataDownloader downloader) {
        this.downloader = downloader;
    }

    void schedule() {
        BackgroundExecutors.scheduler.execute(new ReloadTask(this));
    }
}
