/*
 * Relays connection events to the controller it was built with. A message first stamps the session
 * tracker's sync time, when a core and tracker exist, and then goes to the controller's command
 * handler with the controller's context. A close marks the controller not ready.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Links the dashboard connection to its SyncController.
 */
class ConnectionCallback {

    final SyncController controller;

    ConnectionCallback(SyncController controller, EmptyMarker marker) {
        this.controller = controller;
    }

    String getClientId() {
        return this.controller.clientId;
    }

    String getAppKey() {
        return this.controller.appKey;
    }

    void onMessage(JSONObject command) {
        ApptimizeCore core = Apptimize.core;
        if (core != null && core.sessionTracker != null) {
            core.sessionTracker.setSyncTime(System.currentTimeMillis());
        }
        this.controller.handleCommand(command, this.controller.context);
    }

    void onClose() {
        this.controller.setReady(false);
    }
}
