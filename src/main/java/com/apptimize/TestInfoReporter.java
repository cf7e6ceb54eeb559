/*
 * Turns each test info into a JSON object with the test's name and id and its enrolled variant's
 * name and id, then sends the whole array to the debug log.
 */
package com.apptimize;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Writes the enrolled tests to the debug log.
class TestInfoReporter {
    void report(Collection<Long> testIds, List<ApptimizeTestInfo> testInfo) {
        JSONArray tests = new JSONArray();
        try {
            for (ApptimizeTestInfo info : testInfo) {
                tests.put(new JSONObject().put("testName", info.getTestName()).put("testId", info.getTestId())
                        .put("variantName", info.getEnrolledVariantName()).put("variantId", info.getEnrolledVariantId()));
            }
        } catch (JSONException e) {
            // A JSON failure ends the loop early, but entries already added stay in the array that
            // is logged below.
            ApptimizeLog.warning(Environment.logTag, "", e);
        }
        DebugLog.logValue("", tests);
    }
}
