/*
 * Reads the core environment and publishes a map from test name to test info through the shared
 * AtomicReference, so the caller can pick up the result once the task has run.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class TestInfoTask extends CoreTask {
    final TestInfoFetch fetch;
    final AtomicReference<Map<String, ApptimizeTestInfo>> retVal;

    TestInfoTask(TestInfoFetch fetch, AtomicReference<Map<String, ApptimizeTestInfo>> retVal) {
        this.fetch = fetch;
        this.retVal = retVal;
    }

    @Override
    void read(Environment core) {
        Map<String, ApptimizeTestInfo> info = new HashMap<>();
        for (Long testId : core.getTestIds()) {
            ApptimizeTestInfo testInfo = core.getApptimizeTestInfo(testId);
            // Tests that share a name collapse to one entry, and the last one read wins.
            info.put(testInfo.getTestName(), testInfo);
        }
        // The finished map is set in one step, so a reader sees either the old value or the whole
        // new map.
        retVal.set(info);
    }
}
