/*
 * A Handler on the given looper that wraps each message in a LifecycleMessageRunnable and posts it
 * through Dispatcher, instead of acting on the message itself.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Takes this process's lifecycle messages to the processor.
class LifecycleHandler extends Handler {
    /**
     * Message codes matched in LifecycleMessageRunnable, which also uses 2, 5 and 6 as literals.
     */
    static final int START = 1;
    static final int PAUSE = 3;
    static final int RESUME = 4;

    final MessageProcessor owner;

    LifecycleHandler(MessageProcessor owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        Dispatcher.post(MessageProcessor.TAG, new LifecycleMessageRunnable(this, msg));
    }

    /**
     * Exposes Handler's default handling so that the runnable can fall back to it for unknown
     * codes.
     */
    void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
