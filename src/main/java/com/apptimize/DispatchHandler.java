package com.apptimize;

import android.view.View;

class DispatchHandler implements ViewListener {
    final ActivityTracker2 owner;

    DispatchHandler(ActivityTracker2 owner, Object unused) {
        this.owner = owner;
    }

    @Override
    public void attachView(PopupInfo popup, View view) {
        this.owner.attachPopup(popup, view);
    }

    @Override
    public void detachView(PopupInfo popup) {
        this.owner.detachPopup(popup);
    }
}
