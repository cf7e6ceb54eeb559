/*
 * Forwards an intercepted call whose first argument is an event name to the owning EventTracker's
 * listener as a NAMED event with no properties.
 */
package com.apptimize;

import java.lang.reflect.Method;

class EventNameHandler extends MethodCallback {

    final EventTracker owner;

    EventNameHandler(EventTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onInvoke(Method method, Object target, Object[] arguments) {
        String eventName = (String) arguments[0];
        owner.eventListener.onEvent(EventOrigin.NAMED, eventName, null);
    }
}
