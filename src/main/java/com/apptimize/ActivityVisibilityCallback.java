package com.apptimize;

import android.app.Activity;

class ActivityVisibilityCallback extends PendingEvent {
    final ActivityTracker2 owner;

    ActivityVisibilityCallback(ActivityTracker2 owner) {
        this.owner = owner;
    }

    @Override
    public void onActivity(Activity activity) {
        if (this.owner.isTrackingEnabled(activity)) {
            HookRegistry.resume();
            this.owner.environment.enterScopes(ActivityTracker2.access$1400(this.owner, activity).getViewPath());
            ActivityTracker2.access$1500(this.owner, ActivityTracker2.access$1400(this.owner, activity), ViewUtils.getRootView2(activity));
            if (ActivityTracker2.sActivityDepth == 0) {
                return;
            }
        }
        HookRegistry.pause();
        this.owner.environment.enterScopes(this.owner.getActivityTrackers(activity));
        ActivityTracker2.access$1500(this.owner, null, ViewUtils.getRootView2(activity));
    }
}
