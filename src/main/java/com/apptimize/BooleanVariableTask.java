/*
 * Core task that reads a variable by name into a shared AtomicBoolean.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

class BooleanVariableTask extends CoreTask {
    final BooleanVariableFetch fetch;
    final AtomicBoolean retVal;

    BooleanVariableTask(BooleanVariableFetch fetch, AtomicBoolean retVal) {
        this.fetch = fetch;
        this.retVal = retVal;
    }

    @Override
    void read(Environment core) {
        Object value = core.readVariable(fetch.name);
        // A missing or non-Boolean value leaves retVal unchanged, so the caller's initial value
        // serves as the default.
        if (value instanceof Boolean) {
            retVal.set((Boolean) value);
        }
    }
}
