/*
 * Pairs a variable id, kept by VariableValue, with a Double value that may be null.
 */
package com.apptimize;

public class DoubleValue extends VariableValue {
    private final Double value;

    public DoubleValue(long id, Double value) {
        super(id);
        this.value = value;
    }

    public Double getValue() {
        return value;
    }
}
