/*
 * A LoadException subtype that only wraps a cause; ImageLoaderBindings throws it with a null
 * cause.
 */
package com.apptimize;

class IgnorableLoadException extends LoadException {
    IgnorableLoadException(Throwable cause) {
        super(cause);
    }
}
