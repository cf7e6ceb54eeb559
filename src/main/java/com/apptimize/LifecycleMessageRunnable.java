package com.apptimize;

import android.os.Message;

class LifecycleMessageRunnable extends ApptimizeTask {
    final LifecycleHandler handler;
    final Message msg;

    LifecycleMessageRunnable(LifecycleHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        boolean fromConstructor = ProcessBridge.debug;
        // When the flag is set, each case continues into the next one below
        switch (msg.what) {
            case LifecycleHandler.START:
                handler.owner.handleStart(msg);
                if (!fromConstructor)
                    return;

            case 2:
                handler.owner.handleStop(msg);
                if (!fromConstructor)
                    return;

            case LifecycleHandler.PAUSE:
                handler.owner.handlePause(msg);
                if (!fromConstructor)
                    return;

            case LifecycleHandler.RESUME:
                handler.owner.handleResume(msg);
                if (!fromConstructor)
                    return;

            case 5:
                handler.owner.handleDestroy(msg);
                if (!fromConstructor)
                    return;

            case 6:
                handler.owner.finish();
                if (!fromConstructor)
                    return;

            default:
                handler.superHandleMessage(msg);
                return;
        }
    }
}
