/*
 * Value object wrapping a string key; equality, hash and toString all come from the key.
 */
package com.apptimize;

/**
 * Names the view (or group of views) an event belongs to.
 */
public class ViewFilter {

    private final String key;

    public ViewFilter(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    @Override
    public boolean equals(Object other) {
        // The key must be non-null, since equals and hashCode dereference it.
        return other instanceof ViewFilter && this.key.equals(((ViewFilter) other).key);
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public String toString() {
        return this.key;
    }
}
