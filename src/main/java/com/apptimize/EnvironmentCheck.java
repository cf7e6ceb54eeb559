/*
 * Decides compatibility from the java.vm.name property: only "Dalvik" counts as compatible, and a
 * missing property counts as restricted.
 */
package com.apptimize;

// Hooking needs the Android runtime.
class EnvironmentCheck {
    static boolean isRestricted() {
        return !"Dalvik".equals(System.getProperty("java.vm.name"));
    }

    static boolean isCompatible() {
        return !isRestricted();
    }
}
