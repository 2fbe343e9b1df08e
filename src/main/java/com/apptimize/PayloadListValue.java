/*
 * A variable value, carrying the id given to VariableValue, that holds a list of payload entries;
 * the list is stored as passed in, not copied.
 */
package com.apptimize;

import java.util.List;

public class PayloadListValue extends VariableValue {
    private final List<PayloadEntry> value;

    public PayloadListValue(long id, List<PayloadEntry> value) {
        super(id);
        this.value = value;
    }

    public List<PayloadEntry> getValue() {
        return value;
    }
}
