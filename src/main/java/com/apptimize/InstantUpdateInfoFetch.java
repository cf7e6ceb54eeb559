/*
 * Fetches a string-keyed map of info objects: fetch posts a task with this call and a
 * null-initialised reference, then returns it, giving null unless the task stored a map.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class InstantUpdateInfoFetch extends GuardedCall<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> {
    @Override
    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> fetch() {
        final AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> retVal = new AtomicReference<>(null);
        EventBus.post(new InstantUpdateInfoTask(this, retVal));
        return retVal.get();
    }

    InstantUpdateInfoFetch(final ApptimizeOptions options) {
        this.options = options;
    }

    final ApptimizeOptions options;
}
