/*
 * Runs a code-block test on the event bus and returns any runtime exception it threw. fetch posts
 * a RunTestTask that fills the shared reference. The reference is read right after post, so it
 * holds the outcome only if the task has run by then, and null otherwise.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class RunTestFetch extends GuardedCall<RuntimeException> {
    @Override
    public RuntimeException fetch() {
        final AtomicReference<RuntimeException> retVal = new AtomicReference<>();
        EventBus.post(new RunTestTask(this, retVal));
        return retVal.get();
    }

    RunTestFetch(final ApptimizeTest test, final String testName, final ApptimizeOptions options) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;
}
