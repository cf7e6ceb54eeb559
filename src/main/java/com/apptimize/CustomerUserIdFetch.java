/*
 * Reads the customer user id by posting a task that fills a shared reference. The result is null
 * if nothing was stored by the time post returns.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class CustomerUserIdFetch extends GuardedCall<String> {
    @Override
    public String fetch() {
        final AtomicReference<String> retVal = new AtomicReference<>(null);
        EventBus.post(new CustomerUserIdTask(this, retVal));
        return retVal.get();
    }
}
