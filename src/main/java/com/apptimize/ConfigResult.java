/*
 * Immutable pair of a Date and a details string.
 */
package com.apptimize;

import java.util.Date;

class ConfigResult {
    /**
     * The Date reference is stored and returned as is, so callers share one mutable object.
     */
    private final Date date;
    private final String details;

    ConfigResult(Date date, String details) {
        this.date = date;
        this.details = details;
    }

    Date getDate() {
        return date;
    }

    String getDetails() {
        return details;
    }
}
