/*
 * Unchecked exception that can wrap an underlying cause or carry none.
 */
package com.apptimize;

public class BindingException extends RuntimeException {
    public BindingException() {}

    public BindingException(Throwable cause) {
        super(cause);
    }
}
