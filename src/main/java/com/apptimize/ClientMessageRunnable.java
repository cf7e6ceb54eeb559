package com.apptimize;

import android.os.Message;

class ClientMessageRunnable extends ApptimizeTask {
    final MessageProcessor processor;
    final Message msg;

    ClientMessageRunnable(MessageProcessor processor, Message msg) {
        this.processor = processor;
        this.msg = msg;
    }

    @Override
    public void run() {
        processor.process(msg);
    }
}
