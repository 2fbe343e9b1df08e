/*
 * Each onEvent passes its name, view filter and parameters unchanged to the SyncController's
 * sendEvent, on the calling thread.
 */
package com.apptimize;

import java.util.Map;

/**
 * Forwards live app events to the dashboard.
 */
public class EventSourceListener {

    final SyncController controller;

    EventSourceListener(SyncController controller, EmptyMarker marker) {
        this.controller = controller;
    }

    public void onEvent(String name, ViewFilter filter, Map<String, Object> params) {
        this.controller.sendEvent(name, filter, params);
    }
}
