/*
 * Fetches test info keyed by string: fetch posts a task with this call and a null reference,
 * returning null unless the task stores a map.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class TestInfoFetch extends GuardedCall<Map<String, ApptimizeTestInfo>> {
    @Override
    public Map<String, ApptimizeTestInfo> fetch() {
        final AtomicReference<Map<String, ApptimizeTestInfo>> retVal = new AtomicReference<>(null);
        EventBus.post(new TestInfoTask(this, retVal));
        return retVal.get();
    }

    TestInfoFetch(final ApptimizeOptions options) {
        this.options = options;
    }

    final ApptimizeOptions options;
}
