/*
 * A scroll change anywhere in the observed view tree schedules a view engine update; no scroll
 * data is passed on.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    final ViewEngine owner;

    ScrollChangeListener(ViewEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChanged() {
        this.owner.scheduleUpdate();
    }
}
