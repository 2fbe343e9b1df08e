/*
 * Keeps every declared variable in one class-wide map from a name to the variables declared under
 * it, in first-registration order. register and getAll share the class lock, so a read never sees
 * a list mid-update.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The dynamic variables declared by the app, grouped by name.
 */
final class VariableRegistry {

    private static final Map<String, List<ApptimizeVar>> variables = new LinkedHashMap<>();

    private VariableRegistry() {
    }

    static synchronized void register(ApptimizeVar variable) {
        // A second variable with the same name is appended to that name's list rather than
        // replacing the first.
        List<ApptimizeVar> list = variables.get(variable.getName());
        if (list == null) {
            list = new ArrayList<>();
            variables.put(variable.getName(), list);
        }
        list.add(variable);
    }

    /** A snapshot of all declared variables. */
    static synchronized Map<String, List<ApptimizeVar>> getAll() {
        // The outer map is a fresh copy and each inner list an unmodifiable copy, so later
        // registrations do not show in the result.
        Map<String, List<ApptimizeVar>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<ApptimizeVar>> entry : variables.entrySet()) {
            copy.put(entry.getKey(), Collections.unmodifiableList(new ArrayList<>(entry.getValue())));
        }
        return copy;
    }
}
