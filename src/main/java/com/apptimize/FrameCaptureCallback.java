/*
 * A pending event that, once an activity is available, hands it to the dashboard channel's
 * handleActivity.
 */
package com.apptimize;

import android.app.Activity;

class FrameCaptureCallback extends PendingEvent {
    final DashboardChannel owner;

    FrameCaptureCallback(DashboardChannel dashboardChannel) {
        this.owner = dashboardChannel;
    }

    @Override
    public void onActivity(Activity activity) {
        this.owner.handleActivity(activity);
    }
}
