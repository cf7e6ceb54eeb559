/*
 * Receives, through publish, results that map long ids to strings.
 */
package com.apptimize;

import java.util.Map;

class UpdateNotifier {
    void publish(Map<Long, String> results) {
    }
}
