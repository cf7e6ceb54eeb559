/*
 * Declares an empty class with no state or behavior.
 */
package com.apptimize;

class TimeSpanTracker {
}
