package com.apptimize;

class LoaderRunnable extends ApptimizeTask {
    final ActivityLifecycleTracker tracker;

    LoaderRunnable(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.onBackground();
    }
}
