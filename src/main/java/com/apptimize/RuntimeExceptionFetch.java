package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class RuntimeExceptionFetch extends GuardedCall<RuntimeException> {
    @Override
    public RuntimeException fetch() {
        final AtomicReference<RuntimeException> retVal = new AtomicReference<>();
        EventBus.post(new RuntimeExceptionTask(this, retVal));
        return retVal.get();
    }

    RuntimeExceptionFetch(final ApptimizeTest test, final String testName, final ApptimizeOptions options) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;
}
