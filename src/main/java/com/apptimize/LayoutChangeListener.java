package com.apptimize;

import android.view.ViewTreeObserver;

class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityTracker2 owner;

    LayoutChangeListener(ActivityTracker2 owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        this.owner.scheduleUpdate();
    }
}
