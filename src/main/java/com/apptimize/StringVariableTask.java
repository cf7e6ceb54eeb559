package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringVariableTask extends ApptimizeTask {
    final StringVariableFetch fetch;
    final AtomicReference<String> retVal;

    StringVariableTask(StringVariableFetch fetch, AtomicReference<String> retVal) {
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
        if (value instanceof String) {
            retVal.set((String) value);
        }
    }
}
