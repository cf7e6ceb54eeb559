/*
 * Forwards popup attach and detach notifications straight to the owning view engine, passing the
 * popup and, on attach, its view.
 */
package com.apptimize;

import android.view.View;

class DispatchHandler implements ViewListener {
    final ViewEngine owner;

    DispatchHandler(ViewEngine owner) {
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
