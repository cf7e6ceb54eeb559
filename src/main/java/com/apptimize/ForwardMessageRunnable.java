package com.apptimize;

import android.os.Message;

class ForwardMessageRunnable extends ApptimizeTask {
    final MessageProcessor processor;
    final Message msg;

    ForwardMessageRunnable(MessageProcessor processor, Message msg) {
        this.processor = processor;
        this.msg = msg;
    }

    @Override
    public void run() {
        processor.process(msg);
    }
}
