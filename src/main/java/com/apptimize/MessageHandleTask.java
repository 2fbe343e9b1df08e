/*
 * Binds a MessageHandler to one Android Message. Running the task delivers the message to the
 * handler's process method.
 */
package com.apptimize;

import android.os.Message;

class MessageHandleTask extends Task {
    final MessageHandler messageHandler;
    final Message msg;

    MessageHandleTask(MessageHandler messageHandler, Message message) {
        this.messageHandler = messageHandler;
        this.msg = message;
    }

    @Override
    public void run() {
        this.messageHandler.process(this.msg);
    }
}
