/*
 * start and stop switch the load queue's active state, and stop also queues a
 * ListenerFlushScheduler on the event bus. Forced variant ids live in a synchronized set that
 * enable and disable change from any thread; getForcedVariants returns a copy.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// Starts and stops the SDK's components; holds the variants forced on this device.
class ModuleController {
    final Environment environment;
    final LoadQueue loadQueue;
    /**
     * Refers to the same object as environment.
     */
    final Environment worker;
    ApptimizeTracker tracker;
    /**
     * Adding an id twice or removing an absent one leaves the set unchanged.
     */
    private final Set<Long> forcedVariants = Collections.synchronizedSet(new HashSet<Long>());

    ModuleController(Environment environment, LoadQueue loadQueue) {
        this.environment = environment;
        this.loadQueue = loadQueue;
        this.worker = environment;
    }

    ModuleController getVariants() {
        // Returns the controller itself, which also holds the forced variants.
        return this;
    }

    void enable(Long variantId) {
        forcedVariants.add(variantId);
    }

    void disable(Long variantId) {
        forcedVariants.remove(variantId);
    }

    Set<Long> getForcedVariants() {
        return new HashSet<>(forcedVariants);
    }

    ApptimizeTracker getTracker() {
        return tracker;
    }

    void start() {
        loadQueue.getState().setActive(true);
    }

    void stop() {
        loadQueue.getState().setActive(false);
        EventBus.enqueue(new ListenerFlushScheduler(environment));
    }
}
