/*
 * Two constants, whose ordinals follow their declaration order, QUEUED first.
 */
package com.apptimize;

// QUEUED events wait for the next upload; DIRECT ones are uploaded once stored.
enum DeliveryMode {
    QUEUED,
    DIRECT
}
