package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class DoubleVariableTask extends ApptimizeTask {
    final DoubleVariableFetch fetch;
    final AtomicReference<Double> retVal;

    DoubleVariableTask(DoubleVariableFetch fetch, AtomicReference<Double> retVal) {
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
        Object value = Apptimize.core.readVariable(fetch.varName);
        if (value instanceof Number) {
            retVal.set(((Number) value).doubleValue());
        }
    }
}
