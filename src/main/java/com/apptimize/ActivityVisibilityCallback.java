/*
 * Responds to an activity event by setting up the owning ViewEngine's hooks, scopes and listeners
 * on that activity's root view. When tracking is enabled, hooks resume, the activity tracker's
 * view path becomes the scope and listeners get that tracker. If sActivityDepth is nonzero, the
 * untracked setup then also runs, with hooks paused and activity scopes.
 */
package com.apptimize;

import android.app.Activity;

class ActivityVisibilityCallback extends PendingEvent {
    final ViewEngine owner;

    ActivityVisibilityCallback(ViewEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onActivity(Activity activity) {
        if (this.owner.isTrackingEnabled(activity)) {
            HookRegistry.resume();
            this.owner.environment.enterScopes(this.owner.getActivityTracker(activity).getViewPath());
            this.owner.attachListeners(this.owner.getActivityTracker(activity), ViewUtils.getRootView(activity));
            if (ViewEngine.sActivityDepth == 0) {
                return;
            }
        }
        HookRegistry.pause();
        this.owner.environment.enterScopes(this.owner.getActivityScopes(activity));
        this.owner.attachListeners(null, ViewUtils.getRootView(activity));
    }
}
