/*
 * Routes each flushed event by process. In the service process, the inherited LocalEventDispatcher
 * handling keeps it. Anywhere else, its category, name and time go into a Bundle on a Message with
 * what code 1, and the controller sends that Message on.
 */
package com.apptimize;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

/**
 * Event dispatch once the SDK is set up: the service process keeps the events itself, the other
 * processes send each flushed event to the service.
 */
class ServiceEventDispatcher extends LocalEventDispatcher {

    final Context context;

    final SdkHost host;

    ServiceEventDispatcher(ServiceController controller, Context context, SdkHost host) {
        super(controller);
        this.context = context;
        this.host = host;
    }

    @Override
    public void sendEvent(String category, String name, long time, Object[] args) {
        // The process check comes first, so the service process keeps its own events locally
        // instead of sending them.
        if (this.controller.isServiceProcess()) {
            super.sendEvent(category, name, time, args);
            return;
        }
        Bundle data = new Bundle();
        data.putString(MessageHandler.CATEGORY, category);
        data.putString(MessageHandler.NAME, name);
        data.putLong(MessageHandler.TIME, time);
        Message message = Message.obtain(null, 1);
        message.setData(data);
        this.controller.sendMessage(message);
    }
}
