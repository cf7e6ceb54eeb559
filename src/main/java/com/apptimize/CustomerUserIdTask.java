/*
 * Copies the environment's current user id into the shared reference, where the fetch that posted
 * this task reads its result.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class CustomerUserIdTask extends CoreTask {
    final AtomicReference<String> retVal;

    CustomerUserIdTask(CustomerUserIdFetch fetch, AtomicReference<String> retVal) {
        this.retVal = retVal;
    }

    @Override
    void read(Environment core) {
        retVal.set(core.getUserId());
    }
}
