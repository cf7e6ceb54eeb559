package com.apptimize;

// The sending side of a bound object: its calls, with its checksum, go to the other processes.
class DiskReader {
    final BuildFlags bridge;
    final String provider;

    DiskReader(BuildFlags bridge, String provider) {
        this.bridge = bridge;
        this.provider = provider;
    }

    void write(String action, long checksum, Object... args) {
        bridge.send(provider, action, checksum, args);
    }

    void commit(long checksum) {
        bridge.send(provider, null, checksum, null);
    }
}
