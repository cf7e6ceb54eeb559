/*
 * Holds one measured interval in milliseconds together with its tracker; the duration is passed in
 * rather than computed from start and end.
 */
package com.apptimize;

class TimeSpan  {
    public long startMillis;
    public long endMillis;
    public long durationMillis;
    final TimeSpanTracker tracker;

    TimeSpan(TimeSpanTracker tracker, long start, long end, long duration) {
        this.tracker = tracker;
        this.startMillis = start;
        this.endMillis = end;
        this.durationMillis = duration;
    }
}
