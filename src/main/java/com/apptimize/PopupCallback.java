package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupCallback extends PendingEvent {
    final PopupInfo popup;
    final View root;
    final ActivityTracker2 owner;

    PopupCallback(ActivityTracker2 owner, PopupInfo popup, View view) {
        this.owner = owner;
        this.popup = popup;
        this.root = view;
    }

    @Override
    public void onActivity(Activity activity) {
        if (this.owner.isTrackingEnabled(activity)) {
            this.owner.environment.enterScopes(ActivityTracker2.access$2200(this.owner, activity, this.popup, this.root).getViewPath());
            ActivityTracker2.access$1500(this.owner, ActivityTracker2.access$2200(this.owner, activity, this.popup, this.root), this.root);
            if (ActivityTracker2.sActivityDepth == 0) {
                return;
            }
        }
        this.owner.environment.enterScopes(ActivityTracker2.access$2300(this.owner, activity, this.popup));
        ActivityTracker2.access$1500(this.owner, null, this.root);
    }
}
