/*
 * Bound calls are keyed by provider name to their handler. send packs provider, action, checksum
 * and arguments into a Bundle inside a DELIVER message. replay unpacks such a Bundle and hands it
 * to the matching handler. A thread-local flag marks replay so that calls made while replaying are
 * not sent back out. With no processor set, send does nothing.
 */
package com.apptimize;

import android.os.Bundle;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// The method bridge of this process: sends bound calls to the other processes and replays theirs.
// debug is a guard flag.
class ProcessBridge {
    static boolean debug;
    static final String TAG = ProcessBridge.class.getSimpleName();
    static final String PROVIDER = "provider";
    static final String ACTION = "action";
    static final String CHECKSUM = "checksum";
    static final String ARGS = "args";

    /**
     * A concurrent map lets handlers register while replays look them up on other threads. A
     * second handler with the same provider replaces the first.
     */
    private final Map<String, ActionHandler> handlers = new ConcurrentHashMap<>();
    /**
     * Kept per thread, so a replay on one thread does not suppress sends from another.
     */
    private final ThreadLocal<Boolean> replaying = new ThreadLocal<>();
    MessageProcessor processor;

    void register(ActionHandler handler) {
        handlers.put(handler.provider, handler);
    }

    boolean isAvailable() {
        return processor != null;
    }

    // Not stopped by another process.
    boolean isActive() {
        // With no processor at all the bridge counts as active.
        return processor == null || !processor.disabled;
    }

    /**
     * Only logs a warning when called off the SDK thread, and the caller carries on regardless.
     */
    void check() {
        if (!EventBus.isSdkThread()) {
            ApptimizeLog.warning(TAG, "");
        }
    }

    void execute(Runnable task) {
        Dispatcher.post(TAG, task);
    }

    boolean isReplaying() {
        return Boolean.TRUE.equals(replaying.get());
    }

    void send(String provider, String action, long checksum, Object[] args) {
        // Skipping sends during replay stops a replayed call from being echoed back out.
        if (processor == null || isReplaying()) {
            return;
        }
        Bundle data = new Bundle();
        data.putString(PROVIDER, provider);
        data.putString(ACTION, action);
        data.putLong(CHECKSUM, checksum);
        data.putSerializable(ARGS, args);
        Message msg = Message.obtain(null, LooperHandler.DELIVER);
        msg.setData(data);
        processor.send(new MessageRunnable(processor, msg));
    }

    void replay(Bundle data) {
        // An unknown provider is ignored. The non-null default keeps a missing provider from
        // reaching ConcurrentHashMap.get as null, which would throw.
        ActionHandler handler = handlers.get(data.getString(PROVIDER, ""));
        if (handler == null) {
            return;
        }
        // Set before handling and cleared in finally, so an exception in the handler still ends
        // replay mode.
        replaying.set(true);
        try {
            handler.handle(data.getString(ACTION), data.getLong(CHECKSUM), (Object[]) data.getSerializable(ARGS));
        } finally {
            replaying.set(false);
        }
    }

    // Sends each bound side's checksum, for the other processes to check theirs against.
    void commitAll() {
        for (ActionHandler handler : handlers.values()) {
            // Sent with a null action and no arguments, carrying only the provider and its
            // session's current checksum.
            send(handler.provider, null, handler.session.getChecksum(), null);
        }
    }
}
