/*
 * Carries a name and two checksums, one taken from a message and one computed locally, and when
 * run passes itself to a ChecksumAction executed through SafeRunner under the MessageHandler log
 * tag.
 */
package com.apptimize;

class ChecksumTask extends Task {
    final String name;
    final MessageHandler messageHandler;
    final long myChecksum;
    final long msgChecksum;

    ChecksumTask(MessageHandler messageHandler, String name, long msgChecksum, long myChecksum) {
        this.messageHandler = messageHandler;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        SafeRunner.run(MessageHandler.TAG, new ChecksumAction(this));
    }
}
