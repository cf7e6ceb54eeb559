/*
 * A core task that copies the environment's metadata state flags into a shared AtomicReference, so
 * a caller on another thread can read them once the task has run.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

class MetadataFlagsTask extends CoreTask {
    final MetadataFlagsFetch fetch;
    final AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> retVal;

    MetadataFlagsTask(MetadataFlagsFetch fetch, AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> retVal) {
        this.fetch = fetch;
        this.retVal = retVal;
    }

    @Override
    void read(Environment core) {
        retVal.set(core.getMetadataState());
    }
}
