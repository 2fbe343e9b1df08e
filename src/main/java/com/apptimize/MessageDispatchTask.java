package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends Stats {
    final MessageHandler messageHandler;
    final Message msg;

    MessageDispatchTask(MessageHandler messageHandler, Message message) {
        this.messageHandler = messageHandler;
        this.msg = message;
    }

    @Override
    public void run() {
        MessageHandler.access$900(this.messageHandler, this.msg);
    }
}
