/*
 * Thread that reads the primary clipboard clip into a shared AtomicReference.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

class ClipDataThread extends Thread {
    final Context context;
    final AtomicReference<ClipData> clip;

    ClipDataThread(Context context, AtomicReference<ClipData> clip) {
        this.context = context;
        this.clip = clip;
    }

    @Override
    public void run() {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // If there is no clipboard service, the reference is left unchanged; a
            // RuntimeException while reading sets it to null.
            if (clipboard != null) {
                clip.set(clipboard.getPrimaryClip());
            }
        } catch (RuntimeException e) {
            clip.set(null);
        }
    }
}
