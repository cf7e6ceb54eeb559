package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface StateReporter {
    /**
     * Start watching for events to report.
     */
    public void start();

    /**
     * Stop watching for events to report.
     */
    public void stop();

    /**
     * Get a string from the current state report for {@code key}
     */
    public String getString(String key);

    /**
     * Get all events in the state report
     */
    public List<JSONObject> getEvents();

    /**
     * Get the total number of events in the event report.
     */
    public int getCount();

    /**
     * Get the summary of the event report.
     */
    public JSONObject getSummary();
}
