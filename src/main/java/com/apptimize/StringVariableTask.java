/*
 * Reads a variable by name from the core and stores it in the shared reference. A non-string or
 * missing value leaves the reference untouched.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringVariableTask extends CoreTask {
    final StringVariableFetch fetch;
    final AtomicReference<String> retVal;

    StringVariableTask(StringVariableFetch fetch, AtomicReference<String> retVal) {
        this.fetch = fetch;
        this.retVal = retVal;
    }

    @Override
    void read(Environment core) {
        Object value = core.readVariable(fetch.varName);
        if (value instanceof String) {
            retVal.set((String) value);
        }
    }
}
