/*
 * Replays an action received from another process on the local invoker, then compares the sender's
 * checksum with the local session's. On a mismatch it records a CHECKSUM event on the processor's
 * bus and posts a ChecksumRunnable carrying both values.
 */
package com.apptimize;

// The receiving side of a bound object: replays another process's call and checks the checksums.
class ActionHandler {
    static final String TAG = ActionHandler.class.getSimpleName();

    final ProcessBridge bridge;
    final String provider;
    final MethodInvoker invoker;
    final TimedSession session;

    ActionHandler(ProcessBridge bridge, String provider, MethodInvoker invoker, TimedSession session) {
        this.bridge = bridge;
        this.provider = provider;
        this.invoker = invoker;
        this.session = session;
    }

    void handle(String action, long msgChecksum, Object[] args) {
        // A null action skips the replay but still runs the checksum comparison below.
        if (action != null) {
            invoker.invokeMethod(action, args);
        }
        long myChecksum = session.getChecksum();
        // Nothing is reported when the bridge has no processor, even if the checksums differ.
        if (myChecksum != msgChecksum && bridge.processor != null) {
            bridge.processor.bus.trackEvent(EventType.CHECKSUM, new ActionMessage(this, provider, action, args, msgChecksum, myChecksum));
            Dispatcher.post(TAG, new ChecksumRunnable(bridge.processor, provider, msgChecksum, myChecksum));
        }
    }
}
