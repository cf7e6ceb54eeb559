/*
 * Offers a static drain hook whose body is empty.
 */
package com.apptimize;

class DrainTracker {
    static void onDrain() {
    }
}
