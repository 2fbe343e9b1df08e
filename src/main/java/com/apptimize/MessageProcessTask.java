package com.apptimize;

import android.os.Message;

class MessageProcessTask extends Stats {
    final MessageHandler messageHandler;
    final Message msg;

    MessageProcessTask(MessageHandler messageHandler, Message message) {
        this.messageHandler = messageHandler;
        this.msg = message;
    }

    @Override
    public void run() {
        MessageHandler.access$900(this.messageHandler, this.msg);
    }
}
