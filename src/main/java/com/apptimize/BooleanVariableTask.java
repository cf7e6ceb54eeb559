package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

class BooleanVariableTask extends ApptimizeTask {
    final BooleanVariableFetch fetch;
    final AtomicBoolean retVal;

    BooleanVariableTask(BooleanVariableFetch fetch, AtomicBoolean retVal) {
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
        Object value = Apptimize.core.readVariable(fetch.name);
        if (value instanceof Boolean) {
            retVal.set((Boolean) value);
        }
    }
}
