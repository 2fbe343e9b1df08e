/*
 * A task that, when run, hands one dashboard message to its receiver's owner on whichever thread
 * runs the task.
 */
package com.apptimize;

import org.json.JSONObject;

class DashboardMessageTask extends Task {
    final MessageReceiver parent;
    final JSONObject message;

    DashboardMessageTask(MessageReceiver receiver, JSONObject message) {
        this.parent = receiver;
        this.message = message;
    }

    @Override
    public void run() {
        parent.owner.handleMessage(this.message);
    }
}
