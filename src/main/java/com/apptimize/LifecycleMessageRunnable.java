/*
 * Handles one lifecycle message by its what code, calling the matching MessageProcessor step, and
 * falls back to Handler's default for unknown codes.
 */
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
        // Read once, so every case in this run sees the same value.
        boolean debug = ProcessBridge.debug;
        // When the flag is set, each case continues into the next one below
        switch (msg.what) {
            // With the flag set, a START message runs start, stop, pause, resume, destroy, finish
            // and then the default handling; code 5 runs only destroy, finish and the default.
            case LifecycleHandler.START:
                handler.owner.handleStart(msg);
                if (!debug)
                    return;

            case 2:
                handler.owner.handleStop(msg);
                if (!debug)
                    return;

            case LifecycleHandler.PAUSE:
                handler.owner.handlePause(msg);
                if (!debug)
                    return;

            case LifecycleHandler.RESUME:
                handler.owner.handleResume(msg);
                if (!debug)
                    return;

            case 5:
                handler.owner.handleDestroy(msg);
                if (!debug)
                    return;

            case 6:
                handler.owner.finish();
                if (!debug)
                    return;

            // Unknown codes, and every path taken while the flag is set, end in Handler's own
            // handleMessage.
            default:
                handler.superHandleMessage(msg);
                return;
        }
    }
}
