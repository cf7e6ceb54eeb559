/*
 * Fetches a map from Long keys to property maps: fetch posts a task holding this call and a
 * reference starting at null, returning null unless the task fills it.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class ExperimentMapFetch extends GuardedCall<Map<Long, Map<String, Object>>> {
    @Override
    public Map<Long, Map<String, Object>> fetch() {
        final AtomicReference<Map<Long, Map<String, Object>>> retVal = new AtomicReference<>(null);
        EventBus.post(new ExperimentMapTask(this, retVal));
        return retVal.get();
    }

    ExperimentMapFetch(final ApptimizeOptions options) {
        this.options = options;
    }

    final ApptimizeOptions options;
}
