/*
 * Abstract event contract: a priority, a list of change entries, and a JSON form.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseEvent {
    abstract int getPriority();

    abstract List<ChangeEntry> getChanges();

    abstract JSONObject toJson() throws JSONException;
}
