/*
 * Guards the send-disabled flag with the object's monitor.
 */
package com.apptimize;

// Whether stored events may be sent; the uploader sends what is stored once sending is on again.
class SessionTracker {
    private boolean sendingDisabled;
    EventUploader uploader;

    synchronized boolean isSendingDisabled() {
        return sendingDisabled;
    }

    void setSendingDisabled(boolean disabled) {
        synchronized (this) {
            sendingDisabled = disabled;
        }
        // The flush runs after the lock is released, so the upload does not hold this monitor.
        if (!disabled && uploader != null) {
            uploader.flush();
        }
    }
}
