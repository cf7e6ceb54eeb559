/*
 * Passes each event object it receives straight to the tracker's enqueue.
 */
package com.apptimize;

import org.json.JSONObject;

class QueueListener {
    private final ApptimizeTracker tracker;

    QueueListener(ApptimizeTracker tracker) {
        this.tracker = tracker;
    }

    void onEvent(JSONObject event) {
        tracker.enqueue(event);
    }
}
