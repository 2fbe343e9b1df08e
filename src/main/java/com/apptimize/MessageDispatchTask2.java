package com.apptimize;

import org.json.JSONObject;

class MessageDispatchTask2 extends Task {
    final MessageReceiver parent;
    final JSONObject message;

    MessageDispatchTask2(MessageReceiver receiver, JSONObject message) {
        this.parent = receiver;
        this.message = message;
    }

    @Override
    public void run() {
        parent.owner.handleMessage(this.message);
    }
}
