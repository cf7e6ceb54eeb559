/*
 * Reads a variable of any type: fetch posts a task with this call and a reference preset to
 * defaultValue, then returns the reference, so the default comes back unless the task replaces it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ObjectVariableFetch extends GuardedCall {
    @Override
    public Object fetch() {
        final AtomicReference<Object> retVal = new AtomicReference<>(defaultValue);
        EventBus.post(new ObjectVariableTask(this, retVal));
        return retVal.get();
    }

    ObjectVariableFetch(final Object defaultValue, final ApptimizeVar apptimizeVar, final ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.apptimizeVar = apptimizeVar;
        this.options = options;
    }

    final Object defaultValue;
    final ApptimizeVar apptimizeVar;
    final ApptimizeOptions options;
}
