/*
 * Holds one shared builder context labeled "value", created when the class loads.
 */
package com.apptimize;

class Defaults {
    static final BuilderContext VALUE_LABEL = new BuilderContext("value");
}
