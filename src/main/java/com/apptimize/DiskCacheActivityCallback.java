package com.apptimize;

import android.app.Activity;

class DiskCacheActivityCallback extends PendingEvent {
    final DiskCacheListener owner;

    DiskCacheActivityCallback(DiskCacheListener listener) {
        this.owner = listener;
    }

    @Override
    public void onActivity(Activity activity) {
        this.owner.diskCache.sendRequests(activity);
    }
}
