package com.apptimize;

import android.os.Message;

class ControlMessageRunnable extends ApptimizeTask {
    final LooperHandler looper;
    final Message msg;

    ControlMessageRunnable(LooperHandler looper, Message msg) {
        this.looper = looper;
        this.msg = msg;
    }

    @Override
    public void run() {
        boolean fromConstructor = ProcessBridge.debug;
        // When the flag is set, each case continues into the next one below
        switch (msg.what) {
            case LooperHandler.CONTROL:
                looper.processor.onControlMessage(msg);
                if (!fromConstructor)
                    return;

            case LooperHandler.DELIVER:
                looper.processor.deliver(msg);
                if (!fromConstructor)
                    return;

            case LooperHandler.FLUSH:
                looper.processor.flush();
                if (!fromConstructor)
                    return;

            case LooperHandler.RESTART:
                if (looper.processor.controller == null)
                    return;
                if (msg.arg1 != 0) {
                    looper.processor.controller.stop();
                    if (!fromConstructor)
                        return;
                }
                looper.processor.controller.start();
                if (!fromConstructor)
                    return;

            case LooperHandler.DISABLE:
                looper.processor.disabled = true;
                Apptimize.disable();
                if (!fromConstructor)
                    return;

            default:
                looper.superHandleMessage(msg);
                return;
        }
    }
}
