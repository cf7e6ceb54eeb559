package com.apptimize;

import org.json.JSONArray;

/**
 * Holds the current results array, which is replaced as a whole under the instance monitor.
 * getResultsArray returns that shared array itself.
 */
class ExperimentResults {
    private JSONArray results = new JSONArray();

    synchronized JSONArray getResultsArray() {
        return results;
    }

    static void setResultsArray(ExperimentResults target, JSONArray results) {
        synchronized (target) {
            target.results = results;
        }
    }
}
