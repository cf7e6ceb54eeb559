/*
 * Holds one process-wide MessageSender; set, clear and get are all synchronized on the class, so
 * each sees the latest value.
 */
package com.apptimize;

class ActiveConnection {
    private static MessageSender sender;

    static synchronized void set(MessageSender active) {
        sender = active;
    }

    static synchronized void clear() {
        sender = null;
    }

    static synchronized MessageSender get() {
        return sender;
    }
}
