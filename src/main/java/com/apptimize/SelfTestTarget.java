/*
 * The static accessor forwards to the empty private probe, so any call through it reaches the
 * probe.
 */
package com.apptimize;

// The method the self-test hooks and calls.
class SelfTestTarget {
    private static void probe(String value) {
    }

    static void _access$300(String value) {
        probe(value);
    }
}
