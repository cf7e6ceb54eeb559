package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class ConfigStringTask extends ApptimizeTask {
    final ConfigStringFetch fetch;
    final AtomicReference<String> retVal;

    ConfigStringTask(ConfigStringFetch fetch, AtomicReference<String> retVal) {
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
        retVal.set(Apptimize.core.getUserId());
    }
}
