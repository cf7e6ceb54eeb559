package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class ObjectVariableTask extends ApptimizeTask {
    final ObjectVariableFetch fetch;
    final AtomicReference<Object> retVal;

    ObjectVariableTask(ObjectVariableFetch fetch, AtomicReference<Object> retVal) {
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
        Object value = Apptimize.core.readVariable(fetch.apptimizeVar.name);
        Object defaultValue = fetch.defaultValue;
        if (value instanceof Number && defaultValue instanceof Double) {
            value = ((Number) value).doubleValue();
        } else if (value instanceof Number && defaultValue instanceof Integer) {
            value = ((Number) value).intValue();
        }
        if (value != null && (defaultValue == null || defaultValue.getClass().isInstance(value))) {
            retVal.set(value);
        }
    }
}
