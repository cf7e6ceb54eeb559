/*
 * Per-thread counter that starts at zero and changes in steps of one.
 */
package com.apptimize;

// Counts the hooked calls running on the current thread.
class CallDepthCounter extends ThreadLocal<Integer> {
    @Override
    protected Integer initialValue() {
        return 0;
    }

    /**
     * Pair every increment with a decrement so the depth returns to zero.
     */
    void increment() {
        set(get() + 1);
    }

    void decrement() {
        set(get() - 1);
    }
}
