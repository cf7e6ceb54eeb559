/*
 * Variable subclass for Boolean values, built from a name and a value.
 */
package com.apptimize;

class BooleanVariable extends Variable {
    BooleanVariable(String name, Boolean value, boolean overridden, SourceType sourceType, ItemList criteria) {
        super(name, value);
    }
}
