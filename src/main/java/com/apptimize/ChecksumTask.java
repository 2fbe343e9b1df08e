package com.apptimize;

class ChecksumTask extends Task {
    final String name;
    final MessageHandler messageHandler;
    final long myChecksum;
    final long msgChecksum;

    ChecksumTask(MessageHandler messageHandler, String str, long j, long j2) {
        this.messageHandler = messageHandler;
        this.name = str;
        this.msgChecksum = j;
        this.myChecksum = j2;
    }

    @Override
    public void run() {
        SafeRunner.run(MessageHandler.TAG, new ChecksumAction(this));
    }
}
