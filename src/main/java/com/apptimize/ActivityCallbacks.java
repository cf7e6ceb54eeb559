/*
 * Feeds activity lifecycle events into an ActivityLifecycleTracker, then forwards each one to an
 * optional next listener, forming a chain. Start and resume both report a start; resume and pause
 * add and remove the activity from the visible set; a stop that leaves no started activity starts
 * the background timer. Create, save-state and destroy are only forwarded.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCallbacks implements ActivityLifecycleListener {
    private final ActivityLifecycleTracker tracker;
    private final ActivityLifecycleListener next;

    ActivityCallbacks(ActivityLifecycleTracker tracker, ActivityLifecycleListener next) {
        this.tracker = tracker;
        this.next = next;
    }

    @Override
    public void activityCreated(Activity activity) {
        if (next != null) {
            next.activityCreated(activity);
        }
    }

    @Override
    public void activityStarted(Activity activity) {
        tracker.onActivityStarted(activity);
        if (next != null) {
            next.activityStarted(activity);
        }
    }

    @Override
    public void activityResumed(Activity activity) {
        tracker.addVisibleActivity(activity);
        // Resume also reports a start to the tracker, in addition to marking the activity visible.
        tracker.onActivityStarted(activity);
        if (next != null) {
            next.activityResumed(activity);
        }
    }

    @Override
    public void activityPaused(Activity activity) {
        tracker.removeVisibleActivity(activity);
        if (next != null) {
            next.activityPaused(activity);
        }
    }

    @Override
    public void activityStopped(Activity activity) {
        boolean empty;
        // Removal and the emptiness check happen under the tracker's lock, so no other thread can
        // change startedActivities between them.
        synchronized (tracker) {
            tracker.startedActivities.remove(activity);
            empty = tracker.startedActivities.isEmpty();
        }
        // An activity stopped for a configuration change such as rotation is replaced by a new
        // instance, so that stop does not start the background timer.
        if (empty && !activity.isChangingConfigurations()) {
            tracker.startBackgroundTimer(false);
        }
        if (next != null) {
            next.activityStopped(activity);
        }
    }

    @Override
    public void activitySaveInstanceState(Activity activity) {
        if (next != null) {
            next.activitySaveInstanceState(activity);
        }
    }

    @Override
    public void activityDestroyed(Activity activity) {
        if (next != null) {
            next.activityDestroyed(activity);
        }
    }
}
