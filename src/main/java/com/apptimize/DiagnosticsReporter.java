/*
 * Routes each diagnostic to DebugLog under its event type's or message kind's name. Plain events
 * go as a JSON object of their data, or an empty one for no data. Errors go as the exception's
 * description or an error-report object. submit only queues its task on the event bus and ignores
 * the type.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

// Takes the SDK's own diagnostic events and the stores queued with them.
class DiagnosticsReporter {
    void submit(EventType type, ApptimizeTask action) {
        EventBus.enqueue(action);
    }

    void trackEvent(EventType type, Map<String, Object> data) {
        DebugLog.logValue(type.name(), new JSONObject(data));
    }

    void trackEventNoData(EventType type) {
        trackEvent(type, Collections.<String, Object>emptyMap());
    }

    void report(EventType type) {
        trackEventNoData(type);
    }

    void report(EventType type, Throwable error) {
        DebugLog.logValue(type.name(), SdkUtils.describeException(error));
    }

    void reportError(String name, String code, String details) {
        DebugLog.logValue(name, new ErrorReportParams(this, code, details));
    }

    void send(MessageKind kind, Object message) {
        DebugLog.logValue(kind.name(), message);
    }
}
