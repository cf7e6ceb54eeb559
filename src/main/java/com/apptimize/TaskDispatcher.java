/*
 * Declares a single execute callback that takes no arguments and returns nothing.
 */
package com.apptimize;

interface TaskDispatcher {
    void execute();
}
