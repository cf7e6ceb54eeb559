/*
 * Holds one process-wide static boolean flag, with no accessors or synchronization.
 */
package com.apptimize;

class SdkTask {
    static boolean flag;
}
