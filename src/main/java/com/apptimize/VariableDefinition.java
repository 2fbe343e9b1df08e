/*
 * Immutable pair of a variable name and its VariableValue, both stored as given without null
 * checks.
 */
package com.apptimize;

/**
 * A named dynamic variable with its value.
 */
public class VariableDefinition {
    private final String name;
    private final VariableValue value;

    public VariableDefinition(String name, VariableValue value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public VariableValue getValue() {
        return value;
    }
}
