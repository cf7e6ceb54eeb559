/*
 * Hands attributes and custom events to EventDispatcher. recordAttribute sends a single-entry map
 * under the namespace's enum name, and EventListener passes origin, name and map on unchanged.
 */
package com.apptimize;

import java.util.Map;

// Takes tracked events, from the facade and from hooked methods, to the dispatcher.
class EventTracker {
    static final String TAG = EventTracker.class.getSimpleName();

    final EventDispatcher dispatcher;
    final EventListener eventListener = new EventListener();

    EventTracker(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    // An attribute set through a hooked setter.
    void recordAttribute(AttributeNamespace namespace, String name, Object value) {
        dispatcher.sendAttributes(namespace.name(), java.util.Collections.singletonMap(name, value));
    }

    class EventListener {
        void onEvent(EventOrigin origin, String name, Map<String, Object> metrics) {
            dispatcher.sendCustomEvent(name, origin, metrics);
        }

        void onEventWithProperties(String name, EventOrigin origin, Map<String, Object> properties) {
            // The properties are sent as the metrics map; this method differs from onEvent only in
            // its argument order.
            onEvent(origin, name, properties);
        }
    }
}
