/*
 * Reads the event store within one transaction. Callers read the values they need, mark the
 * transaction successful, and call end in a finally block, as EventUploader does.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface EventStoreTransaction {
    /**
     * Marks the transaction as successful, so that ending it commits it.
     */
    public void markSuccessful();

    /**
     * Ends the transaction.
     */
    public void end();

    /**
     * Get the string stored for {@code key}
     */
    public String getString(String key);

    /**
     * Get all stored events
     */
    public List<JSONObject> getEvents();

    /**
     * Get the total number of stored events.
     */
    public int getCount();

    /**
     * Get the summary of the stored values.
     */
    public JSONObject getSummary();
}
