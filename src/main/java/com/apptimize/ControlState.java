/*
 * Holds one static integer counter shared across the process.
 */
package com.apptimize;

class ControlState {
    static int counter;
}
