/*
 * Immutable bundle of a request's client part: a value source plus attribute and property JSON
 * objects.
 */
package com.apptimize;

import org.json.JSONObject;

// The client part of a request: a value, its attributes and its properties (see DeviceInfoJson).
final class ClientInfo {
    /**
     * Yields the value each time it is asked for, rather than fixing it when built.
     */
    interface ValueSupplier {
        Object getValue();
    }

    final ValueSupplier valueSource;
    final JSONObject attributes;
    final JSONObject properties;

    ClientInfo(ValueSupplier valueSource, JSONObject attributes, JSONObject properties) {
        this.valueSource = valueSource;
        this.attributes = attributes;
        this.properties = properties;
    }
}
