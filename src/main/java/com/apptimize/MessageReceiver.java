/*
 * Does no work itself: each message is wrapped in a DashboardMessageTask and scheduled with
 * runLater on the owner's UI executor, so it is handled later.
 */
package com.apptimize;

import org.json.JSONObject;

/** Receives dashboard messages and hands them to the builder on the UI thread. */
class MessageReceiver {
    final ComponentBuilder owner;

    MessageReceiver(ComponentBuilder owner) {
        this.owner = owner;
    }

    void onMessage(JSONObject message) {
        owner.uiExecutor.runLater(new DashboardMessageTask(this, message));
    }
}
