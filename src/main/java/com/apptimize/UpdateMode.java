/*
 * Distinguishes updated state from restored state when a configuration transition is reported.
 */
package com.apptimize;

enum UpdateMode {
    UPDATED,
    RESTORED
}
