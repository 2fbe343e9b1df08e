/*
 * Copies each message the Messenger delivers, because the looper recycles the original once
 * handleMessage returns, and posts the copy back onto this handler's looper as a
 * ServiceMessageTask. superHandleMessage gives that task Handler's default handling.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the messages sent to the SDK service's Messenger.
 */
class ServiceHandler extends Handler {

    final ServiceController serviceController;

    ServiceHandler(ServiceController serviceController, Looper looper) {
        super(looper);
        this.serviceController = serviceController;
    }

    @Override
    public void handleMessage(Message msg) {
        post(new ServiceMessageTask(this, Message.obtain(msg)));
    }

    void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
