package com.apptimize;

import android.app.Activity;

class ActivityResumeRunnable extends ApptimizeTask {
    final LifecycleManager lifecycleManager;
    final ActivityLifecycleDispatcher wrapper;
    final Activity activity;

    ActivityResumeRunnable(LifecycleManager lifecycleManager, ActivityLifecycleDispatcher wrapper, Activity activity) {
        this.lifecycleManager = lifecycleManager;
        this.wrapper = wrapper;
        this.activity = activity;
    }

    @Override
    public void run() {
        wrapper.onActivityCreated(activity, null);
        wrapper.onActivityResumed(activity);
    }
}
