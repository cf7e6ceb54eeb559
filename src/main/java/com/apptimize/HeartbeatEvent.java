/*
 * A heartbeat event named "heartbeat", made only through create because the constructor is
 * private.
 */
package com.apptimize;

class HeartbeatEvent extends Event<HeartbeatEvent, Object> {
    private HeartbeatEvent() {
        super("heartbeat");
    }

    static HeartbeatEvent create() {
        return new HeartbeatEvent();
    }
}
