/*
 * Callback pair: attach takes a popup and its view, detach takes only the popup.
 */
package com.apptimize;

import android.view.View;

interface ViewListener {
    void attachView(PopupInfo popup, View view);

    void detachView(PopupInfo popup);
}
