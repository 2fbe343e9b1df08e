package com.apptimize;

public class BasicValue extends VariableValue {
    private final boolean value;

    public BasicValue(long id, boolean value) {
        super(id);
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
