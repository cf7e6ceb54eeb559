/*
 * Holds one process-wide static enabled flag, with no accessors or synchronization.
 */
package com.apptimize;

class SwitchState {
    static boolean enabled;
}
