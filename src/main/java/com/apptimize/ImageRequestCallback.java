/*
 * A pending event that, once an activity is available, has the dashboard channel send its requests
 * for it.
 */
package com.apptimize;

import android.app.Activity;

class ImageRequestCallback extends PendingEvent {
    final DashboardChannel owner;

    ImageRequestCallback(DashboardChannel dashboardChannel) {
        this.owner = dashboardChannel;
    }

    @Override
    public void onActivity(Activity activity) {
        this.owner.sendRequests(activity);
    }
}
