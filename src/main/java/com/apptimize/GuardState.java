/*
 * Holds one process-wide static flag, shared by every reader because it belongs to the class.
 */
package com.apptimize;

class GuardState {
    static boolean toggled;
}
