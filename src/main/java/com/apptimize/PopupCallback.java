/*
 * Does for a popup what the activity callback does for an activity: listeners go on the popup's
 * root view, and scopes come from the popup tracker's view path or from the popup scopes. The
 * tracked branch runs when tracking is enabled, and the untracked one also runs if sActivityDepth
 * is nonzero. Hooks are neither resumed nor paused here.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupCallback extends PendingEvent {
    final PopupInfo popup;
    final View root;
    final ViewEngine owner;

    PopupCallback(ViewEngine owner, PopupInfo popup, View view) {
        this.owner = owner;
        this.popup = popup;
        this.root = view;
    }

    @Override
    public void onActivity(Activity activity) {
        if (this.owner.isTrackingEnabled(activity)) {
            this.owner.environment.enterScopes(this.owner.getPopupTracker(activity, this.popup, this.root).getViewPath());
            this.owner.attachListeners(this.owner.getPopupTracker(activity, this.popup, this.root), this.root);
            if (ViewEngine.sActivityDepth == 0) {
                return;
            }
        }
        this.owner.environment.enterScopes(this.owner.getPopupScopes(activity, this.popup));
        this.owner.attachListeners(null, this.root);
    }
}
