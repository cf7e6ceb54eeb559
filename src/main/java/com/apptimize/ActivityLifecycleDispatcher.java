/*
 * Adapts Android's Application.ActivityLifecycleCallbacks to the SDK's ActivityLifecycleListener
 * interface. Each framework callback loops over the manager's activityListeners in their stored
 * order and calls the matching method. The Bundle arguments of the create and save-state callbacks
 * are dropped, so listeners receive only the activity.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    private final LifecycleManager manager;

    ActivityLifecycleDispatcher(LifecycleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The listener collection is read from the manager on every callback, so changes to it
        // apply from the next event on.
        for (ActivityLifecycleListener l : manager.activityListeners) {
            l.activityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityLifecycleListener l : manager.activityListeners) {
            l.activityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityLifecycleListener l : manager.activityListeners) {
            l.activityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleListener l : manager.activityListeners) {
            l.activityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleListener l : manager.activityListeners) {
            l.activityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // The outState Bundle is not passed on, so no listener can write saved state through this
        // path.
        for (ActivityLifecycleListener l : manager.activityListeners) {
            l.activitySaveInstanceState(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleListener l : manager.activityListeners) {
            l.activityDestroyed(activity);
        }
    }
}
