package com.apptimize;

import android.view.View;

class DispatchHandler implements ViewListener {
    final ActivityTracker2 owner;

    DispatchHandler(ActivityTracker2 owner, Object unused) {
        this.owner = owner;
    }

    @Override
    public void attachView(PopupInfo popup, View view) {
        ActivityTracker2.access$3400(this.owner, popup, view);
    }

    @Override
    public void detachView(PopupInfo popup) {
        ActivityTracker2.access$3500(this.owner, popup);
    }
}
