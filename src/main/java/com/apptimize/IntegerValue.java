/*
 * Variable value for an id that carries an Integer, which is not checked for null.
 */
package com.apptimize;

public class IntegerValue extends VariableValue {
    private final Integer value;

    public IntegerValue(long id, Integer value) {
        super(id);
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
