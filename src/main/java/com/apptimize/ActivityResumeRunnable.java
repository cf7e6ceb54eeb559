/*
 * Replays the start of an activity's lifecycle into a dispatcher when run: the given activity is
 * reported as created, with no saved state, and then as resumed.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeRunnable extends ApptimizeTask {
    final LifecycleManager lifecycleManager;
    final ActivityLifecycleDispatcher dispatcher;
    final Activity activity;

    ActivityResumeRunnable(LifecycleManager lifecycleManager, ActivityLifecycleDispatcher dispatcher, Activity activity) {
        this.lifecycleManager = lifecycleManager;
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Created is reported before resumed so the dispatcher sees the usual lifecycle order; the
        // null argument means there is no saved instance state.
        dispatcher.onActivityCreated(activity, null);
        dispatcher.onActivityResumed(activity);
    }
}
