/*
 * Value key for the matcher cache: keys are equal when class, name and index all match.
 */
package com.apptimize;

import java.util.Objects;

/** Key of the matcher cache: view class, name and optional index. */
class CacheKey {
    final Class viewClass;
    final String name;
    final Integer index;

    CacheKey(Class viewClass, String name, Integer index) {
        this.viewClass = viewClass;
        this.name = name;
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CacheKey)) {
            return false;
        }
        CacheKey other = (CacheKey) o;
        // viewClass and name must be non-null; index goes through Objects.equals, so a null index
        // equals only another null.
        return viewClass.equals(other.viewClass) && name.equals(other.name) && Objects.equals(index, other.index);
    }

    @Override
    public int hashCode() {
        return Objects.hash(viewClass, name, index);
    }
}
