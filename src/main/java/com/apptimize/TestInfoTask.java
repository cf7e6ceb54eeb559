package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class TestInfoTask extends ApptimizeTask {
    final TestInfoFetch fetch;
    final AtomicReference<Map<String, ApptimizeTestInfo>> retVal;

    TestInfoTask(TestInfoFetch fetch, AtomicReference<Map<String, ApptimizeTestInfo>> retVal) {
        this.fetch = fetch;
        this.retVal = retVal;
    }

    @Override
    public void run() {
        if (Apptimize.guard != null && Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, "")) {
            return;
        }
        if (Apptimize.core == null) {
            Log2.warningForced(Apptimize.TAG, "");
            return;
        }
        Map<String, ApptimizeTestInfo> info = new HashMap<>();
        for (Long testId : Apptimize.core.getTestIds()) {
            ApptimizeTestInfo testInfo = Apptimize.core.getApptimizeTestInfo(testId);
            info.put(testInfo.getTestName(), testInfo);
        }
        retVal.set(info);
    }
}
