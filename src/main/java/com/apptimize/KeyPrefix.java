/*
 * Holds a fixed prefix and strips it from qualified keys.
 */
package com.apptimize;

/**
 * A prefix that qualifies the keys of a PrefixedMap.
 */
public class KeyPrefix {
    static final KeyPrefix DEFAULT = new KeyPrefix("");

    private final String prefix;

    KeyPrefix(String prefix) {
        this.prefix = prefix;
    }

    String getPrefix() {
        return prefix;
    }

    /** @return the key without this prefix, or null when the key does not carry it */
    String getUnqualifiedKey(String qualifiedKey) {
        // A key without the prefix gives null, not the original key; e.g. prefix "exp." turns
        // "exp.color" into "color" and "color" into null.
        if (!qualifiedKey.startsWith(prefix)) {
            return null;
        }
        return qualifiedKey.substring(prefix.length());
    }
}
