/*
 * Task whose only work is calling onBackground on its ActivityLifecycleTracker.
 */
package com.apptimize;

class BackgroundTimeoutTask extends ApptimizeTask {
    final ActivityLifecycleTracker tracker;

    BackgroundTimeoutTask(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.onBackground();
    }
}
