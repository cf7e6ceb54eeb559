/*
 * Collects named parameter specs and hands them to a new ParamSet; addParam returns the builder
 * for chaining and replaces any earlier spec with the same name.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {
    private Map<String, ParamSpec<?>> params = new HashMap();

    public ParamsBuilder addParam(String name, ParamSpec<?> param) {
        this.params.put(name, param);
        return this;
    }

    public ParamSet build() {
        return new ParamSet(this.params);
    }
}
