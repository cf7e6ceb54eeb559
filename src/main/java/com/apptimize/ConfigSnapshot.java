/*
 * Read-only view of one configuration: metadata, experiment and hotfix variables, experiment ids,
 * active event ids, action types and change entries. The constructor wraps each collection in an
 * unmodifiable view, so the snapshot cannot be used to change them, though later changes to the
 * passed-in collections still show through. getVariable gives experiment variables priority over
 * hotfix ones, and toJson keeps the same priority.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ConfigSnapshot {
    private final MetaMetaData metadata;
    private final Map<String, Variable> experimentVariables;
    private final Map<String, Variable> hotfixVariables;
    private final Map<String, Long> experimentIds;
    private final Set<Long> activeEvents;
    private final Set<String> actionTypes;
    private final List<ChangeEntry> changes;

    ConfigSnapshot(MetaMetaData metadata, Map<String, Variable> experimentVariables, Map<String, Variable> hotfixVariables, Map<String, Long> experimentIds, Set<Long> activeEvents, Set<String> actionTypes, List<ChangeEntry> changes) {
        this.metadata = metadata;
        this.experimentVariables = Collections.unmodifiableMap(experimentVariables);
        this.hotfixVariables = Collections.unmodifiableMap(hotfixVariables);
        this.experimentIds = Collections.unmodifiableMap(experimentIds);
        this.activeEvents = Collections.unmodifiableSet(activeEvents);
        this.actionTypes = Collections.unmodifiableSet(actionTypes);
        this.changes = Collections.unmodifiableList(changes);
    }

    MetaMetaData getMetadata() {
        return metadata;
    }

    Variable getVariable(String name) {
        Variable variable = experimentVariables.get(name);
        // Example: if both maps define "x", the experiment variable is returned; a name found in
        // neither map gives null.
        return variable != null ? variable : hotfixVariables.get(name);
    }

    Long getExperimentId(String name) {
        return experimentIds.get(name);
    }

    Set<Long> getActiveEvents() {
        return activeEvents;
    }

    Set<String> getActionTypes() {
        return actionTypes;
    }

    List<ChangeEntry> getChanges() {
        return changes;
    }

    JSONObject toJson() {
        try {
            JSONObject variables = new JSONObject();
            // Hotfix variables are written first and experiment ones after, so an experiment
            // variable with the same name overwrites the hotfix entry, as in getVariable.
            for (Variable variable : hotfixVariables.values()) {
                variables.put(variable.getName(), variable.toJson());
            }
            for (Variable variable : experimentVariables.values()) {
                variables.put(variable.getName(), variable.toJson());
            }
            // Only metadata, variables, active event ids and changes are written; a null metadata
            // makes put drop the key instead of storing a value.
            return new JSONObject().put("metadata", metadata == null ? null : metadata.toJson()).put("variables", variables).put("experiments", new JSONArray(activeEvents)).put("changes", ChangeEntry.toJson(changes));
        } catch (JSONException e) {
            // Any JSONException yields an empty object rather than a partial one.
            return new JSONObject();
        }
    }
}
