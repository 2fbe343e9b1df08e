/*
 * Keeps a handler and the Android Message given at construction. On run, it calls process on the
 * handler with that message.
 */
package com.apptimize;

import android.os.Message;

class MessageProcessTask extends Task {
    final MessageHandler messageHandler;
    final Message msg;

    MessageProcessTask(MessageHandler messageHandler, Message message) {
        this.messageHandler = messageHandler;
        this.msg = message;
    }

    @Override
    public void run() {
        this.messageHandler.process(this.msg);
    }
}
