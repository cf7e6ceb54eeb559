/*
 * Reads a variable by name from the environment and stores it in the shared result reference only
 * when its type fits the caller's default.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class ObjectVariableTask extends CoreTask {
    final ObjectVariableFetch fetch;
    final AtomicReference<Object> retVal;

    ObjectVariableTask(ObjectVariableFetch fetch, AtomicReference<Object> retVal) {
        this.fetch = fetch;
        this.retVal = retVal;
    }

    @Override
    void read(Environment core) {
        Object value = core.readVariable(fetch.apptimizeVar.name);
        Object defaultValue = fetch.defaultValue;
        // Any Number is widened to Double when the default is a Double, so an Integer 3 becomes
        // 3.0 and then passes the type check below.
        if (value instanceof Number && defaultValue instanceof Double) {
            value = ((Number) value).doubleValue();
        }
        // A null value, or one whose class differs from a non-null default's class, leaves retVal
        // untouched, so the caller keeps whatever it seeded there.
        if (value != null && (defaultValue == null || defaultValue.getClass().isInstance(value))) {
            retVal.set(value);
        }
    }
}
