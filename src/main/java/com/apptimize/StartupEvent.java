/*
 * Builder for the "startup" event, with no extra fields, created only through create.
 */
package com.apptimize;

class StartupEvent extends Event<StartupEvent, Object> {
    private StartupEvent() {
        super("startup");
    }

    static StartupEvent create() {
        return new StartupEvent();
    }
}
