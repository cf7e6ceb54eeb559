package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupCallback extends PendingEvent {
    final PopupInfo popup;
    final View root;
    final ActivityTracker2 this$0;

    PopupCallback(ActivityTracker2 activityTracker2, PopupInfo popup, View view) {
        this.this$0 = activityTracker2;
        this.popup = popup;
        this.root = view;
    }

    @Override
    public void onActivity(Activity activity) {
        if (this.this$0.isTrackingEnabled(activity)) {
            this.this$0.environment.enterScopes(ActivityTracker2.access$2200(this.this$0, activity, this.popup, this.root).getViewPath());
            ActivityTracker2.access$1500(this.this$0, ActivityTracker2.access$2200(this.this$0, activity, this.popup, this.root), this.root);
            if (ActivityTracker2.sActivityDepth == 0) {
                return;
            }
        }
        this.this$0.environment.enterScopes(ActivityTracker2.access$2300(this.this$0, activity, this.popup));
        ActivityTracker2.access$1500(this.this$0, null, this.root);
    }
}
