package com.apptimize;

/**
 * Opens an EventStoreTransaction, which the caller must end.
 */
interface EventStoreScope {
    EventStoreTransaction open();
}
