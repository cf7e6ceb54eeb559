/*
 * install registers a StackTraceFilter, built around a new HookInstaller, as the replacement for
 * Throwable.getStackTrace; a missing method is logged under the class's simple name rather than
 * thrown.
 */
package com.apptimize;

// Installs the replacement that drops the hook engine's frames from stack traces.
class HookInstaller {
    static final String tag = HookInstaller.class.getSimpleName();

    static void install() {
        try {
            HookRegistry.registerReplacement(Throwable.class.getMethod("getStackTrace"), new StackTraceFilter(new HookInstaller()));
        } catch (NoSuchMethodException e) {
            ApptimizeLog.error(tag, "", e);
        }
    }
}
