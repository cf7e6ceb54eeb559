/*
 * Once an activity is available, removes the given popup from the engine's popup trackers.
 * PopupInfo compares popups by identity, so the removal matches the same popup object.
 */
package com.apptimize;

import android.app.Activity;

class PopupDismissCallback extends PendingEvent {
    final ViewEngine owner;
    final PopupInfo popup;

    PopupDismissCallback(ViewEngine owner, PopupInfo popup) {
        this.owner = owner;
        this.popup = popup;
    }

    @Override
    public void onActivity(Activity activity) {
        this.owner.popupTrackers.remove(this.popup);
    }
}
