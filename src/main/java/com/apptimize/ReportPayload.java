/*
 * A string-keyed report map, seeded with its reason under the key "reason".
 */
package com.apptimize;

import java.util.HashMap;

class ReportPayload extends HashMap<String, Object> {
    ReportPayload(String reason) {
        put("reason", reason);
    }
}
