/*
 * Process-wide mutable statics, an int mode and two boolean flags, with no synchronization.
 */
package com.apptimize;

class RuntimeFlags {
    static int mode;
    static boolean toggle;
    static boolean toggled;
}
