package com.apptimize;

import android.os.Message;

class MessageDispatchRunnable extends ApptimizeTask {
    final HandlerWrapper handlerWrapper;
    final Message msg;

    MessageDispatchRunnable(HandlerWrapper handlerWrapper, Message msg) {
        this.handlerWrapper = handlerWrapper;
        this.msg = msg;
    }

    @Override
    public void run() {
        boolean fromConstructor = ProcessBridge.debug;
        // When the flag is set, each case continues into the next one below
        switch (msg.what) {
            case HandlerWrapper.START:
                handlerWrapper.owner.handleStart(msg);
                if (!fromConstructor)
                    return;

            case 2:
                handlerWrapper.owner.handleStop(msg);
                if (!fromConstructor)
                    return;

            case HandlerWrapper.PAUSE:
                handlerWrapper.owner.handlePause(msg);
                if (!fromConstructor)
                    return;

            case HandlerWrapper.RESUME:
                handlerWrapper.owner.handleResume(msg);
                if (!fromConstructor)
                    return;

            case 5:
                handlerWrapper.owner.handleDestroy(msg);
                if (!fromConstructor)
                    return;

            case 6:
                handlerWrapper.owner.finish();
                if (!fromConstructor)
                    return;

            default:
                handlerWrapper.superHandleMessage(msg);
                return;
        }
    }
}
