/*
 * Wraps a ProcessBridge with a fixed provider name, so callers pass only the action, checksum and
 * arguments.
 */
package com.apptimize;

// The sending side of a bound object: its calls, with its checksum, go to the other processes.
class RemoteCallSender {
    final ProcessBridge bridge;
    final String provider;

    RemoteCallSender(ProcessBridge bridge, String provider) {
        this.bridge = bridge;
        this.provider = provider;
    }

    void write(String action, long checksum, Object... args) {
        bridge.send(provider, action, checksum, args);
    }

    void commit(long checksum) {
        // commit sends the checksum alone, with a null action and null arguments.
        bridge.send(provider, null, checksum, null);
    }
}
