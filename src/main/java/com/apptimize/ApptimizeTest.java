/*
 * Abstract test type whose subclasses must supply a baseline() implementation.
 */
package com.apptimize;

public abstract class ApptimizeTest {
    public abstract void baseline();
}
