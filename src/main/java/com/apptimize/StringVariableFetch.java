/*
 * Reads a named string: fetch posts a task with this call and a reference preset to defaultValue,
 * then returns the reference, so the default comes back unless the task replaces it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableFetch extends GuardedCall<String> {
    @Override
    public String fetch() {
        final AtomicReference<String> retVal = new AtomicReference<>(defaultValue);
        EventBus.post(new StringVariableTask(this, retVal));
        return retVal.get();
    }

    StringVariableFetch(final String defaultValue, final String varName, final ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    final String defaultValue;
    final String varName;
    final ApptimizeOptions options;
}
