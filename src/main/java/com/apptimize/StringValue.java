/*
 * A variable value with an id and a String that never changes after construction.
 */
package com.apptimize;

public class StringValue extends VariableValue {
    private final String value;

    public StringValue(long id, String value) {
        super(id);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
