/*
 * On every global layout pass of the observed view tree, asks the view engine to schedule an
 * update.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewEngine owner;

    LayoutChangeListener(ViewEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        this.owner.scheduleUpdate();
    }
}
