/*
 * Gives out one lazily created Messenger and ignores all event and message callbacks.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

public class MessengerChannel extends MessengerBase {
    private Messenger messenger = null;

    @Override
    public void onEvent(String action, long timeMs) {
    }

    @Override
    public Messenger getMessenger() {
        // new Handler() binds to the calling thread's Looper, so the first caller's thread decides
        // where incoming messages are handled. On a thread without a Looper it throws.
        if (this.messenger == null) {
            this.messenger = new Messenger(new Handler());
        }
        return this.messenger;
    }

    @Override
    public void onSent(Message msg) {
    }

    @Override
    public void onReceived(Message msg) {
    }
}
