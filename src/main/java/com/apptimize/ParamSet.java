/*
 * Holds the parameter specs keyed by parameter name, exactly as given.
 */
package com.apptimize;

import java.util.Map;

class ParamSet {
    final Map<String, ParamSpec<?>> params;

    ParamSet(Map<String, ParamSpec<?>> params) {
        this.params = params;
    }
}
