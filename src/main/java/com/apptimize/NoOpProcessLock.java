/*
 * A ProcessLock whose begin and end do nothing, so code taking it runs with no locking.
 */
package com.apptimize;

public class NoOpProcessLock extends ProcessLock {

    @Override
    public void begin() {
        // no-op
    }

    @Override
    public void end() {
        // no-op
    }
}
