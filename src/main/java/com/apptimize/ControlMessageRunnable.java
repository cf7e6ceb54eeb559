/*
 * Routes a Message on a LooperHandler by its what code. The control, deliver, flush, restart and
 * disable codes act on the handler's MessageProcessor, and any other code goes to the handler's
 * superclass handling.
 */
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
        // Normally each case returns after its own action. With ProcessBridge.debug set there is
        // no return, so control falls into every case below and ends in superHandleMessage; for
        // example, a FLUSH in debug mode also restarts, disables and then calls
        // superHandleMessage.
        boolean debug = ProcessBridge.debug;
        // When the flag is set, each case continues into the next one below
        switch (msg.what) {
            case LooperHandler.CONTROL:
                looper.processor.onControlMessage(msg);
                if (!debug)
                    return;

            case LooperHandler.DELIVER:
                looper.processor.deliver(msg);
                if (!debug)
                    return;

            case LooperHandler.FLUSH:
                looper.processor.flush();
                if (!debug)
                    return;

            case LooperHandler.RESTART:
                // With no controller the method returns here even in debug mode, so the DISABLE
                // and default steps are skipped.
                if (looper.processor.controller == null)
                    return;
                // Outside debug mode, a nonzero arg1 only stops the controller and returns, while
                // a zero arg1 only starts it. In debug mode, a nonzero arg1 stops and then starts
                // it.
                if (msg.arg1 != 0) {
                    looper.processor.controller.stop();
                    if (!debug)
                        return;
                }
                looper.processor.controller.start();
                if (!debug)
                    return;

            case LooperHandler.DISABLE:
                // The processor's own disabled flag is set before the library-wide disable call.
                looper.processor.disabled = true;
                Apptimize.disable();
                if (!debug)
                    return;

            default:
                looper.superHandleMessage(msg);
                return;
        }
    }
}
