/*
 * Stamps the shared periodic task with the current time while holding its lock, then posts the
 * callback instead of running it inline.
 */
package com.apptimize;

// One run of a periodic task: notes when it ran, then runs the callback.
class PeriodicRunnable extends ApptimizeTask {
    final PeriodicTask task;
    final SdkClock clock;
    final ApptimizeTask callback;

    PeriodicRunnable(PeriodicTask task, SdkClock clock, ApptimizeTask callback) {
        this.task = task;
        this.clock = clock;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Synchronizing on the task makes the startTime write visible to any reader that locks the
        // same task.
        synchronized (task) {
            task.startTime = clock.now();
        }
        Dispatcher.post(MetadataDownloader.TAG, callback);
    }
}
