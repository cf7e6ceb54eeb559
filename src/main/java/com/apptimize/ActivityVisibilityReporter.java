/*
 * Relays three lifecycle events to ViewEngine: resume reports the activity visible, pause reports
 * it hidden, and destroy reports it removed. The other callbacks do nothing.
 */
package com.apptimize;

import android.app.Activity;

class ActivityVisibilityReporter implements ActivityLifecycleListener {
    final ViewEngine tracker;

    ActivityVisibilityReporter(ViewEngine tracker) {
        this.tracker = tracker;
    }

    @Override
    public void activityCreated(Activity activity) {
    }

    @Override
    public void activityStarted(Activity activity) {
    }

    @Override
    public void activityResumed(Activity activity) {
        this.tracker.onActivityVisible(activity);
    }

    @Override
    public void activityPaused(Activity activity) {
        this.tracker.onActivityHidden(activity);
    }

    @Override
    public void activityStopped(Activity activity) {
    }

    @Override
    public void activitySaveInstanceState(Activity activity) {
    }

    @Override
    public void activityDestroyed(Activity activity) {
        this.tracker.onActivityRemoved(activity);
    }
}
