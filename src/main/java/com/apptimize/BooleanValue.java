/*
 * Variable value with an id and one immutable boolean.
 */
package com.apptimize;

public class BooleanValue extends VariableValue {
    private final boolean value;

    public BooleanValue(long id, boolean value) {
        super(id);
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
