/*
 * Checked exception that wraps another throwable as its cause.
 */
package com.apptimize;

class CheckedException extends Exception {
    CheckedException(Throwable cause) {
        super(cause);
    }
}
