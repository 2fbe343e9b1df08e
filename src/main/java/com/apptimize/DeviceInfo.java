/*
 * Snapshots a map of attributes together with a ready-or-pending flag, exposed as a State whose
 * isReady is true only for READY.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One state of the device as targeting sees it: its attributes and whether they are complete.
 */
class DeviceInfo {
    private final Map<String, Object> attributes;
    private final State status;

    DeviceInfo(Map<String, Object> attributes, boolean ready) {
        // Copying before wrapping keeps the caller's map independent, and callers of getAttributes
        // cannot modify it; describe renders this copy as JSON text.
        this.attributes = Collections.unmodifiableMap(new HashMap<String, Object>(attributes));
        this.status = ready ? State.READY : State.PENDING;
    }

    Map<String, Object> getAttributes() {
        return attributes;
    }

    State getStatus() {
        return status;
    }

    Object describe() {
        return new JSONObject(attributes).toString();
    }

    enum State {
        READY,
        PENDING;

        boolean isReady() {
            return this == READY;
        }
    }
}
