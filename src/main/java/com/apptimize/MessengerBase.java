/*
 * Subclasses are told of lifecycle events with a timestamp in milliseconds, and of every message
 * sent or received.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

// Carries the SDK's messages to its other processes: getMessenger is where they are sent.
public abstract class MessengerBase {
    public abstract void onEvent(String action, long timeMs);

    public abstract Messenger getMessenger();

    public abstract void onSent(Message msg);

    public abstract void onReceived(Message msg);
}
