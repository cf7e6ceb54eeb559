/*
 * Two ways to hand an event and its completion callback to an image request handler: enqueue and
 * fetch.
 */
package com.apptimize;

interface ImageRequestHandler {
    void enqueue(BaseEvent event, ApptimizeTask callback);

    void fetch(BaseEvent event, ApptimizeTask callback);
}
