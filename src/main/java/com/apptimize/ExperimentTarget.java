package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes a screen element that experiments change: it exposes a snapshot and a view path,
 * gathers into a screen set, syncs against that set, and serialises to JSON.
 */
interface ExperimentTarget {
    VariantTree getSnapshot();

    void gatherInto(Set<ExperimentTarget> screen);

    List<PropertyMap> getViewPath();

    void syncWith(boolean force, Set<ExperimentTarget> screen);

    JSONObject toJson() throws JSONException;
}
