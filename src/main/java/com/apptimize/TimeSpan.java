package com.apptimize;

class TimeSpan  {
    public long startMillis;
    public long endMillis;
    public long durationMillis;
    final TimeSpanTracker outer;

    TimeSpan(TimeSpanTracker outer, long start, long end, long duration) {
        this.outer = outer;
        this.startMillis = start;
        this.endMillis = end;
        this.durationMillis = duration;
    }
}
