/*
 * The constructor builds a LooperHandler and a LifecycleHandler on the main looper, wraps the
 * first in a Messenger used as the reply address, and registers itself on the bridge taken from
 * the queue. App lifecycle callbacks post empty messages to the LifecycleHandler. Lifecycle events
 * become CONTROL messages stamped with an action and a time, and are posted as tasks on the
 * LooperHandler. Once disabled is set, sendToPeers drops every message.
 */
package com.apptimize;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

// Keeps this process in step with the SDK's other processes: sends its bridge calls and lifecycle
// to them through the channel, and runs what they send.
class MessageProcessor implements AppLifecycleListener {
    static final String TAG = MessageProcessor.class.getSimpleName();
    static final String ACTION = "action";
    static final String TIME = "time";

    final Context context;
    final DiagnosticsReporter bus;
    final ModuleController controller;
    final ProcessBridge bridge;
    final MessengerBase channel;
    final LooperHandler handler;
    final LifecycleHandler lifecycle;
    final Messenger messenger;
    /**
     * Volatile because it is read without locking from any thread that sends.
     */
    volatile boolean disabled;

    MessageProcessor(Context context, LoadQueue queue, ModuleController controller, MessengerBase channel) {
        this.context = context;
        this.bus = queue.getReporter();
        this.controller = controller;
        this.channel = channel;
        this.handler = new LooperHandler(this, Looper.getMainLooper());
        this.lifecycle = new LifecycleHandler(this, Looper.getMainLooper());
        this.messenger = new Messenger(handler);
        this.bridge = queue.getBridge();
        // Set last, so the handlers and messenger the bridge may reach through this processor
        // already exist.
        bridge.processor = this;
    }

    // Sends on the main looper, where the channel's handlers live.
    void send(ApptimizeTask task) {
        handler.post(task);
    }

    void sendToPeers(Message msg) {
        if (disabled) {
            return;
        }
        // replyTo lets the receiving process answer through this process's Messenger, which feeds
        // the LooperHandler.
        msg.replyTo = messenger;
        try {
            channel.getMessenger().send(msg);
            // onSent runs only after a successful send; a RemoteException is logged and the
            // message is not reported as sent.
            channel.onSent(msg);
        } catch (RemoteException e) {
            ApptimizeLog.warning(TAG, "", e);
        }
    }

    void processMessage(Message msg) {
        channel.onReceived(msg);
        // The channel sees the message before the control runnable acts on it.
        new ControlMessageRunnable(handler, msg).run();
    }

    void onControlMessage(Message msg) {
        Bundle data = msg.getData();
        // Missing keys read from the Bundle as null and 0.
        channel.onEvent(data.getString(ACTION), data.getLong(TIME));
    }

    void deliver(Message msg) {
        // Replays the bridge calls carried in the message's data bundle.
        bridge.replay(msg.getData());
    }

    void flush() {
        bridge.commitAll();
    }

    private void forward(String action) {
        // A CONTROL message with no target handler; the time is wall-clock milliseconds at the
        // moment the event is forwarded.
        Message msg = Message.obtain(null, LooperHandler.CONTROL);
        msg.getData().putString(ACTION, action);
        msg.getData().putLong(TIME, System.currentTimeMillis());
        send(new MessageRunnable(this, msg));
    }

    void handleStart(Message msg) {
        forward("start");
        // The FLUSH is posted after the start control on the same handler, so it runs after it.
        send(new MessageRunnable(this, Message.obtain(null, LooperHandler.FLUSH)));
    }

    void handleStop(Message msg) {
        forward("stop");
    }

    void handlePause(Message msg) {
        forward("pause");
    }

    void handleResume(Message msg) {
        forward("resume");
    }

    void handleDestroy(Message msg) {
        forward("destroy");
    }

    /**
     * Only queues a DISABLE message; this process's own disabled flag is not changed here.
     */
    void disableOthers() {
        send(new MessageRunnable(this, Message.obtain(null, LooperHandler.DISABLE)));
    }

    void finish() {
        // A null token removes every pending callback and message on the LooperHandler, including
        // queued sends.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAppStarted(Activity activity) {
        lifecycle.sendEmptyMessage(LifecycleHandler.START);
    }

    @Override
    public void onAppForegrounded(Activity activity) {
        // Foreground and background map to RESUME and PAUSE; these callbacks never send STOP or
        // DESTROY.
        lifecycle.sendEmptyMessage(LifecycleHandler.RESUME);
    }

    @Override
    public void onAppBackgrounded() {
        lifecycle.sendEmptyMessage(LifecycleHandler.PAUSE);
    }
}
