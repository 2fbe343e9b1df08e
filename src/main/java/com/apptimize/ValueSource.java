/*
 * A single fallback lookup that returns a value for a key missing from a map.
 */
package com.apptimize;

/** Supplies a value for a key that a map lacks. */
public interface ValueSource {
    Object valueFor(String key);
}
