/*
 * Records, per experiment id, the variant last seen and the time the experiment was first played,
 * and saves both maps to JSON and loads them back. An experiment can have a played time without a
 * variant when only its id was recorded.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class PlayedExperiments {
    private final Map<Long, Long> variants = new HashMap<>();
    private final Map<Long, Long> played = new HashMap<>();

    /**
     * Adds a first-played time for each id not seen yet and never overwrites an existing time.
     * Returns true only if at least one id was new, and false for a null set.
     */
    boolean recordIds(Set<Long> experimentIds, long playedAt) {
        boolean updated = false;
        if (experimentIds != null) {
            for (Long id : experimentIds) {
                if (!played.containsKey(id)) {
                    played.put(id, playedAt);
                    updated = true;
                }
            }
        }
        return updated;
    }

    /**
     * Keeps the first played time but always replaces the variant. Returns true when the
     * experiment had no variant or the variant changed, so recording variant 5 and then 5 gives
     * false, and a later 7 gives true.
     */
    boolean record(long experimentId, long variantId, long playedAt) {
        if (!played.containsKey(experimentId)) {
            played.put(experimentId, playedAt);
        }
        Long previous = variants.put(experimentId, variantId);
        // previous is unboxed for the comparison with the long variantId, so the values are
        // compared, not the Long references.
        return previous == null || previous != variantId;
    }

    /**
     * Checks only the variants map, so an experiment that has just a played time counts as absent.
     */
    boolean contains(long experimentId) {
        return variants.containsKey(experimentId);
    }

    Map<Long, Long> getVariantIds() {
        return variants;
    }

    Map<Long, Long> getPlayedTimes() {
        return played;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("variants", JsonConverter.toJson(variants)).put("played", JsonConverter.toJson(played));
    }

    /**
     * Both objects must be present or a JSONException is thrown, and in that case variants may
     * already have been cleared and refilled before played fails.
     */
    void load(JSONObject json) throws JSONException {
        read(json.getJSONObject("variants"), variants);
        read(json.getJSONObject("played"), played);
    }

    /**
     * Clears the map first, so keys missing from the JSON do not survive a load. A key that is not
     * a number throws NumberFormatException.
     */
    private static void read(JSONObject json, Map<Long, Long> map) throws JSONException {
        map.clear();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(Long.valueOf(key), json.getLong(key));
        }
    }
}
