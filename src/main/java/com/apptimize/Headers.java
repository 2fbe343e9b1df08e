/*
 * Header map that keeps insertion order; set replaces an existing value in place, keeping its
 * first position, and asMap returns the live map, not a copy.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers, in the order they were set.
 */
class Headers {

    private final Map<String, String> values = new LinkedHashMap<>();

    Headers set(String name, String value) {
        this.values.put(name, value);
        return this;
    }

    Map<String, String> asMap() {
        return this.values;
    }
}
