/*
 * Runs a test block for the enrolled variant. It looks up the variant by test name, records the
 * run, then calls the test's public no-argument method named after the variant. It falls back to
 * baseline when there is no variant or no such method. Any runtime exception from the test is
 * stored in the shared reference instead of being thrown.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

class RunTestTask extends ApptimizeTask {
    final RunTestFetch fetch;
    final AtomicReference<RuntimeException> retVal;

    RunTestTask(RunTestFetch fetch, AtomicReference<RuntimeException> retVal) {
        this.fetch = fetch;
        this.retVal = retVal;
    }

    @Override
    public void run() {
        Variant variant = null;
        // When the guard's log call returns true, or core is not set, no variant is looked up and
        // baseline runs.
        if (Apptimize.guard != null && Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, "")) {
        } else if (Apptimize.core == null) {
            ApptimizeLog.warningForced(Apptimize.TAG, "");
        } else {
            variant = Apptimize.core.getEnrolledVariant(fetch.testName);
        }
        try {
            Method method = null;
            if (variant != null) {
                Apptimize.core.markTestRun(variant);
                try {
                    // Variant names map straight to method names, so a variant called "blue" needs
                    // a public method blue().
                    method = fetch.test.getClass().getMethod(variant.getVariantName());
                } catch (NoSuchMethodException e) {
                    ApptimizeLog.warning(Apptimize.TAG, "", e);
                }
            }
            if (method == null) {
                fetch.test.baseline();
            } else {
                method.setAccessible(true);
                method.invoke(fetch.test);
            }
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps what the test threw. A runtime cause is stored
            // unwrapped; a checked cause is wrapped in a RuntimeException.
            retVal.set(e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause()));
        } catch (IllegalAccessException e) {
            retVal.set(new RuntimeException(e));
        } catch (RuntimeException e) {
            retVal.set(e);
        }
    }
}
