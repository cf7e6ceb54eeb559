/*
 * A lock taken with begin and released with end, where either step may throw IOException.
 */
package com.apptimize;

import java.io.IOException;

abstract class ProcessLock {
    public abstract void begin() throws IOException;

    public abstract void end() throws IOException;
}
