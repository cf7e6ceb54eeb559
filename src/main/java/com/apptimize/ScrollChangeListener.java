package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    final ActivityTracker2 owner;

    ScrollChangeListener(ActivityTracker2 owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChanged() {
        this.owner.scheduleUpdate();
    }
}
