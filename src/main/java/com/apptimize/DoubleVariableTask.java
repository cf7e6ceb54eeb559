/*
 * Reads the named variable from the environment and stores it in the caller's reference as a
 * double, converting any Number. A value of another type, or a missing variable, leaves the
 * reference untouched.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class DoubleVariableTask extends CoreTask {
    final DoubleVariableFetch fetch;
    final AtomicReference<Double> retVal;

    DoubleVariableTask(DoubleVariableFetch fetch, AtomicReference<Double> retVal) {
        this.fetch = fetch;
        this.retVal = retVal;
    }

    @Override
    void read(Environment core) {
        Object value = core.readVariable(fetch.varName);
        if (value instanceof Number) {
            retVal.set(((Number) value).doubleValue());
        }
    }
}
