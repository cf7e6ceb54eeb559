/*
 * Reads a named double: fetch posts a task holding this call and a reference preset to
 * defaultValue, then returns the reference, so the default comes back unless the task replaces it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariableFetch extends GuardedCall<Double> {
    @Override
    public Double fetch() {
        final AtomicReference<Double> retVal = new AtomicReference<>(defaultValue);
        EventBus.post(new DoubleVariableTask(this, retVal));
        return retVal.get();
    }

    DoubleVariableFetch(final double defaultValue, final String varName, final ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    final double defaultValue;
    final String varName;
    final ApptimizeOptions options;
}
