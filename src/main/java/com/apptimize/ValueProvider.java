/*
 * Returns a value for a string key through a public interface.
 */
package com.apptimize;

public interface ValueProvider {
    Object getValue(String key);
}
