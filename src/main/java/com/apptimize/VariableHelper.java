/*
 * Reads an ApptimizeVar's name and default value fields.
 */
package com.apptimize;

class VariableHelper {
    static String getName(ApptimizeVar variable) {
        return variable.name;
    }

    static Object getDefaultValue(ApptimizeVar variable) {
        return variable.defaultValue;
    }
}
