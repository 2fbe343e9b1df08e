/*
 * Static shortcuts that read a variable's name and current value straight from the ApptimizeVar.
 */
package com.apptimize;

/**
 * Accessors for dynamic variables.
 */
final class VariableUtils {

    private VariableUtils() {
    }

    static String getName(ApptimizeVar variable) {
        return variable.getName();
    }

    static Object getValue(ApptimizeVar variable) {
        return variable.value();
    }
}
