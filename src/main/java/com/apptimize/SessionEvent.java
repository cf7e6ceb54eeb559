/*
 * Fluent builder for a "session" event that adds a start time and timings serialized to JSON.
 */
package com.apptimize;

import org.json.JSONException;

class SessionEvent extends Event<SessionEvent, Object> {
    private SessionEvent() {
        super("session");
    }

    static SessionEvent create() {
        return new SessionEvent();
    }

    SessionEvent startTime(long startTime) {
        return put("startTime", startTime);
    }

    SessionEvent timings(TimeTriple timings) {
        try {
            return put("timings", timings.toJson());
        } catch (JSONException e) {
            // The JSON error becomes unchecked, so callers can chain calls without handling it.
            throw new IllegalArgumentException(e);
        }
    }
}
