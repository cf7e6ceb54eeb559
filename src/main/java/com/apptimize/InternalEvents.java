/*
 * post writes an event to the debug log, labelled with its class's simple name; a null event
 * throws.
 */
package com.apptimize;

// The SDK's own events, kept in the debug log.
class InternalEvents {
    static void post(Object event) {
        DebugLog.logValue(event.getClass().getSimpleName(), event);
    }
}
