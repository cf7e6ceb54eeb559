/*
 * An unchecked exception that wraps another throwable as its cause.
 */
package com.apptimize;

class LoadException extends RuntimeException {
    LoadException(Throwable cause) {
        super(cause);
    }
}
