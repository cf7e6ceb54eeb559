package com.apptimize;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

class MetadataFlagsTask extends ApptimizeTask {
    final MetadataFlagsFetch fetch;
    final AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> retVal;

    MetadataFlagsTask(MetadataFlagsFetch fetch, AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> retVal) {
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
        retVal.set(Apptimize.core.getMetadataState());
    }
}
