package com.apptimize;

/**
 * A callback interface with a single flush method that takes no arguments and returns nothing.
 */
interface FlushableListener {
    void flush();
}
