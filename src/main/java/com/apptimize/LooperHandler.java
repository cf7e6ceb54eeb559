/*
 * Android Handler on a given looper that does not act on messages itself: each one is copied and
 * queued on the event bus with the processor.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Takes the messages the other processes send to this one to the SDK thread.
class LooperHandler extends Handler {
    /**
     * Message codes carried in the what field of messages routed here.
     */
    static final int CONTROL = 1;
    static final int DELIVER = 2;
    static final int RESTART = 3;
    static final int FLUSH = 4;
    static final int DISABLE = 5;

    final MessageProcessor processor;

    LooperHandler(MessageProcessor processor, Looper looper) {
        super(looper);
        this.processor = processor;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message.obtain(msg) makes a copy because the looper recycles the original once
        // handleMessage returns, so the queued task needs a message of its own.
        EventBus.enqueue(new MessageDispatchTask(processor, Message.obtain(msg)));
    }

    /**
     * Runs the base Handler behaviour, which does nothing with the message.
     */
    void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
