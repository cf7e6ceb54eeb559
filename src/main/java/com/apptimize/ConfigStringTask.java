package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class ConfigStringTask extends CoreTask {
    final AtomicReference<String> retVal;

    ConfigStringTask(ConfigStringFetch fetch, AtomicReference<String> retVal) {
        this.retVal = retVal;
    }

    @Override
    void read(Environment core) {
        retVal.set(core.getUserId());
    }
}
