/*
 * Reads a named boolean: fetch posts a task holding this call and a flag starting at false, then
 * returns the flag, which stays false unless the task sets it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class BooleanVariableFetch extends GuardedCall<Boolean> {
    @Override
    public Boolean fetch() {
        final AtomicBoolean retVal = new AtomicBoolean(false);
        EventBus.post(new BooleanVariableTask(this, retVal));
        return retVal.get();
    }

    BooleanVariableFetch(final String name, final ApptimizeOptions options) {
        this.name = name;
        this.options = options;
    }

    final String name;
    final ApptimizeOptions options;
}
