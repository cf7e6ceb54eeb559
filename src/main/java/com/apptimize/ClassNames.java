/*
 * Converts a binary class name to dotted form: Outer$Inner becomes Outer.Inner.
 */
package com.apptimize;

class ClassNames {
    // nested classes as written in source
    static String normalize(String className) {
        return className.replace('$', '.');
    }
}
