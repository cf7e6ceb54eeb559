/*
 * A variable that holds an Integer under a name; the base class receives only the name and the
 * value.
 */
package com.apptimize;

class IntegerVariable extends Variable {
    IntegerVariable(String name, Integer value, boolean overridden, SourceType sourceType, ItemList criteria) {
        super(name, value);
    }
}
