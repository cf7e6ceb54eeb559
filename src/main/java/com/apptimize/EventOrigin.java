package com.apptimize;

/**
 * Marks where a tracked event came from; its name goes into the event JSON and is checked against
 * the uploader's origin whitelist.
 */
enum EventOrigin {
    APP,
    NAMED,
    JSON
}
