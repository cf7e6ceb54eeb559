/*
 * Unchecked exception built from a message string only.
 */
package com.apptimize;

class ConfigException extends RuntimeException {
    ConfigException(String message) {
        super(message);
    }
}
