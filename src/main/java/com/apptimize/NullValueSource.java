/*
 * valueFor ignores the key and always returns null.
 */
package com.apptimize;

/**
 * Defaults for a map comparison: none, so a key missing from the compared map compares against null.
 */
class NullValueSource implements ValueSource {
    @Override
    public Object valueFor(String key) {
        return null;
    }
}
