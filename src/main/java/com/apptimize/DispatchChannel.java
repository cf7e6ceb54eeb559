/*
 * Enumerates dispatch channels, of which ERRORS is the only one.
 */
package com.apptimize;

enum DispatchChannel {
    ERRORS
}
