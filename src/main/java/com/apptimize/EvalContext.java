/*
 * Holds the inputs that targeting rules and templates are evaluated against. The constructor fixes
 * the user ids, attribute maps, groups, properties and timeout. Resources, time and priority
 * change only through the with methods, and each of those copies the context and changes one
 * field, so earlier contexts keep their values. getValues flattens the context into one map for
 * templates, and getAttributes merges the three attribute maps into one ValueLookup.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class EvalContext {
    private final String userId;
    private final String anonymousUserId;
    private final Map<String, Object> userAttributes;
    private final Map<String, Object> deviceAttributes;
    private final Map<String, Object> appAttributes;
    private final Set<String> targetingGroups;
    private final Map<String, Object> properties;
    private final int timeoutSeconds;
    /**
     * Starts empty, so getKeyTemplates returns null only if withResources was given null.
     */
    private Map<String, ?> resources = Collections.emptyMap();
    private long time;
    /**
     * Stays -1 until withPriority sets a value.
     */
    private int priority = -1;

    EvalContext(String userId, String anonymousUserId, Map<String, Object> userAttributes, Map<String, Object> deviceAttributes, Map<String, Object> appAttributes, Set<String> targetingGroups, Map<String, Object> properties, int timeoutSeconds) {
        this.userId = userId;
        this.anonymousUserId = anonymousUserId;
        this.userAttributes = userAttributes;
        this.deviceAttributes = deviceAttributes;
        this.appAttributes = appAttributes;
        this.targetingGroups = targetingGroups;
        this.properties = properties;
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Shallow copy: the maps and the set are shared with the original rather than duplicated, so a
     * change to them shows in both contexts.
     */
    private EvalContext copy() {
        EvalContext c = new EvalContext(userId, anonymousUserId, userAttributes, deviceAttributes, appAttributes, targetingGroups, properties, timeoutSeconds);
        c.resources = resources;
        c.time = time;
        c.priority = priority;
        return c;
    }

    EvalContext withResources(Map<String, ?> resources) {
        EvalContext c = copy();
        c.resources = resources;
        return c;
    }

    EvalContext withTime(long time) {
        EvalContext c = copy();
        c.time = time;
        return c;
    }

    EvalContext withPriority(int priority) {
        EvalContext c = copy();
        c.priority = priority;
        return c;
    }

    Map<String, Object> getValues() {
        Map<String, Object> values = new HashMap<String, Object>();
        if (properties != null) {
            values.putAll(properties);
        }
        // The fixed keys are written after the properties, so a property with the same name is
        // overwritten. For example, properties {time: 5} with time 0 give time 0.
        values.put("userId", userId);
        values.put("anonymousUserId", anonymousUserId);
        values.put("targetingGroups", targetingGroups);
        values.put("time", time);
        values.put("priority", priority);
        return values;
    }

    Map<String, Object> getTemplateValues() {
        return getValues();
    }

    ValueLookup getAttributes() {
        // A later putAll wins, so user attributes override device attributes, which override app
        // attributes. For example, app {lang: en} with user {lang: fr} gives fr. Null maps are
        // skipped.
        Map<String, Object> all = new HashMap<String, Object>();
        if (appAttributes != null) {
            all.putAll(appAttributes);
        }
        if (deviceAttributes != null) {
            all.putAll(deviceAttributes);
        }
        if (userAttributes != null) {
            all.putAll(userAttributes);
        }
        return new ValueLookup(all);
    }

    ValueLookup getLookup() {
        return getAttributes();
    }

    /**
     * Returns this same instance, not a copy.
     */
    EvalContext getConfig() {
        return this;
    }

    Map<String, ?> getKeyTemplates() {
        return resources;
    }

    int getTimeoutSeconds() {
        return timeoutSeconds;
    }
}
