/*
 * Small holder that keeps one EventTracker reference, fixed at construction.
 */
package com.apptimize;

// What hooked attribute setters set goes to the event tracker as attributes.
class AttributeHooks {
    final EventTracker recorder;

    AttributeHooks(EventTracker recorder) {
        this.recorder = recorder;
    }
}
