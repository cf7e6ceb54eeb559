package com.apptimize;

import android.app.Activity;

class DiskCacheActivityCallback extends PendingEvent {
    final DiskCacheListener owner;

    DiskCacheActivityCallback(DiskCacheListener listener) {
        this.owner = listener;
    }

    @Override
    public void onActivity(Activity activity) {
        DiskCache.access$000(this.owner.diskCache, activity);
    }
}
