/*
 * Builds an update event fluently: create starts an empty event, and each setter stores test ids,
 * timings converted to a JSON array, or the server time, then returns the event for chaining.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

class UpdateEvent extends Event<UpdateEvent, Object> {
    private UpdateEvent() {
        super("update");
    }

    static UpdateEvent create() {
        return new UpdateEvent();
    }

    UpdateEvent testIds(Set<Long> testIds) {
        return put("testIds", testIds);
    }

    UpdateEvent timings(List<TimeTriple> timings) {
        return put("timings", toJsonArray(timings));
    }

    UpdateEvent serverTime(long serverTime) {
        return put("serverTime", serverTime);
    }
}
