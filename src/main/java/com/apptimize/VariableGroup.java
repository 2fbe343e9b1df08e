/*
 * Holds a snapshot's variable definitions in their given order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * The dynamic variables of a snapshot.
 */
public class VariableGroup {
    private final List<VariableDefinition> variables;

    public VariableGroup(List<VariableDefinition> variables) {
        // Copied, so later changes to the caller's list do not show here; a null list throws
        // NullPointerException.
        this.variables = new ArrayList<VariableDefinition>(variables);
    }

    public Iterable<VariableDefinition> getVariables() {
        return variables;
    }
}
