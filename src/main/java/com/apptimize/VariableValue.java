/*
 * Base for variable values, fixing the record id at construction; the static shortCircuit flag is
 * shared by all instances.
 */
package com.apptimize;

/**
 * The value of a dynamic variable, with the id of the record it belongs to.
 */
public abstract class VariableValue {
    static boolean shortCircuit;

    private final long id;

    protected VariableValue(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
