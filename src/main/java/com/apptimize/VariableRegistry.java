/*
 * Keeps a process-wide, synchronized registry of variables grouped by name, in order of first
 * registration. register appends to the list for the variable's name and creates that list on
 * first use, so duplicates are kept. getAll copies both the map and every list, so callers get a
 * snapshot they can change without touching the registry.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class VariableRegistry {
    private static final Map<String, List<ApptimizeVar>> variables = new LinkedHashMap<String, List<ApptimizeVar>>();

    static synchronized void register(ApptimizeVar variable) {
        List<ApptimizeVar> named = variables.get(variable.name);
        if (named == null) {
            named = new ArrayList<ApptimizeVar>();
            variables.put(variable.name, named);
        }
        named.add(variable);
    }

    static synchronized Map<String, List<ApptimizeVar>> getAll() {
        Map<String, List<ApptimizeVar>> copy = new LinkedHashMap<String, List<ApptimizeVar>>();
        for (Map.Entry<String, List<ApptimizeVar>> entry : variables.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<ApptimizeVar>(entry.getValue()));
        }
        return copy;
    }
}
