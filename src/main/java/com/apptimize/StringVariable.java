/*
 * Variable that carries a string value under its name.
 */
package com.apptimize;

class StringVariable extends Variable {
    StringVariable(String name, String value, boolean overridden, SourceType sourceType, ItemList criteria) {
        super(name, value);
    }
}
