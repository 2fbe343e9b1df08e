/*
 * Immutable holder of an Integer; the marker argument is not stored.
 */
package com.apptimize;

/**
 * An integer bound to a view property.
 */
public class IntegerWrapper {
    private final Integer value;

    public IntegerWrapper(EmptyMarker marker, Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
