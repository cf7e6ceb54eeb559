/*
 * Base for experiments: a numeric id plus abstract accessors for JSON, dependencies, priority and
 * tags. fromJson always delegates to Experiment.create.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ExperimentBase {
    long id;

    long getId() {
        return id;
    }

    abstract JSONObject toJson() throws JSONException;

    abstract List<ChangeEntry> getAllDependencies();

    abstract int getPriority();

    abstract List<String> getTags();

    static Experiment fromJson(JSONObject json, ParseContext ctx) throws JSONException {
        return Experiment.create(json, ctx);
    }
}
