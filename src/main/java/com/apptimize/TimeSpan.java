package com.apptimize;

class TimeSpan  {
    public long startMillis;
    public long endMillis;
    public long durationMillis;
    final TimeSpanTracker outer;

    TimeSpan(TimeSpanTracker _outer, long start, long end, long duration) {
        outer = _outer;
        this.startMillis = start;
        this.endMillis = end;
        this.durationMillis = duration;
    }
}
