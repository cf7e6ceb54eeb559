/*
 * Fetches metadata state flags by posting a task with this call and a reference preset to an empty
 * set, which is returned unless the task replaces it.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

final class MetadataFlagsFetch extends GuardedCall<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> {
    @Override
    public EnumSet<Apptimize.ApptimizeMetadataStateFlags> fetch() {
        final AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> retVal = new AtomicReference<>(EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class));
        EventBus.post(new MetadataFlagsTask(this, retVal));
        return retVal.get();
    }
}
