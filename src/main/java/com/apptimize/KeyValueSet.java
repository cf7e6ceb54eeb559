/*
 * Wraps string key-value pairs and tests whether all of them appear in another set.
 */
package com.apptimize;

import java.util.Map;
import java.util.Objects;

class KeyValueSet {
    private final Map<String, String> values;

    KeyValueSet(Map<String, String> values) {
        this.values = values;
    }

    // -1 when a key of this set is missing from the other or holds another value, else the number of matching keys
    int countMatchingValues(KeyValueSet other, ComparisonOptions options) {
        // For {a=1,b=2} against {a=1,b=2,c=3} the result is 2; against {a=1} it is -1; an empty
        // set gives 0 against any other set.
        int count = 0;
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (!other.values.containsKey(e.getKey())) {
                return -1;
            }
            if (!Objects.equals(other.values.get(e.getKey()), e.getValue())) {
                return -1;
            }
            count++;
        }
        return count;
    }
}
