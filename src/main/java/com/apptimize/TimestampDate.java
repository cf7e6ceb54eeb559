package com.apptimize;

import java.util.Date;

class TimestampDate extends Date {
    TimestampDate(Long timestamp, Object unused) {
        super(timestamp != null ? timestamp : 0L);
    }
}
