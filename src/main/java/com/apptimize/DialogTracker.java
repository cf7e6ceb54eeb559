/*
 * Hooks Dialog.show and Dialog.dismiss once when constructed, with handlers that receive this
 * tracker. The copy-on-write listener list lets listeners be added while one is being notified. If
 * a method lookup fails, the error is logged and any hook registered before it stays.
 */
package com.apptimize;

import android.app.Dialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class DialogTracker {
    static final String TAG = DialogTracker.class.getSimpleName();
    final List<ViewListener> listeners = new CopyOnWriteArrayList<>();

    DialogTracker() {
        try {
            HookRegistry.addCallbackEntry(Dialog.class.getMethod("show"), new DialogShownHandler(this), 0, false);
            HookRegistry.addCallbackEntry(Dialog.class.getMethod("dismiss"), new DialogDismissHandler(this), 0, false);
        } catch (NoSuchMethodException e) {
            ApptimizeLog.warning(TAG, "", e);
        }
    }

    void addListener(ViewListener listener) {
        this.listeners.add(listener);
    }
}
