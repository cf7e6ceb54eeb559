package com.apptimize;

import android.app.Activity;

class DiskCacheCallback extends PendingEvent {
    final DiskCache owner;

    DiskCacheCallback(DiskCache diskCache) {
        this.owner = diskCache;
    }

    @Override
    public void onActivity(Activity activity) {
        this.owner.handleActivity(activity);
    }
}
