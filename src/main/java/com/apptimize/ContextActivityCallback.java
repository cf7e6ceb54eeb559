package com.apptimize;

import android.app.Activity;

class ContextActivityCallback extends PendingEvent {
    final DiskCache owner;

    ContextActivityCallback(DiskCache diskCache) {
        this.owner = diskCache;
    }

    @Override
    public void onActivity(Activity activity) {
        this.owner.sendRequests(activity);
    }
}
