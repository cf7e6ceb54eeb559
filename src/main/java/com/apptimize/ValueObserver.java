/*
 * Receives an item and an Integer value whenever a watched value changes.
 */
package com.apptimize;

interface ValueObserver {
    void onValueChanged(Object item, Integer value);
}
