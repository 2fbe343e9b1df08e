/*
 * Boxes one object so that equality and hashing follow the boxed value.
 */
package com.apptimize;

import java.util.Objects;

/** An opaque target value (an item of an {@link ItemList}). */
class ValueWrapper {
    final Object value;

    ValueWrapper(Object value) {
        this.value = value;
    }

    Object get() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals makes two wrappers of null equal without a null check; a wrapper never
        // equals its bare value.
        return o instanceof ValueWrapper && Objects.equals(value, ((ValueWrapper) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
