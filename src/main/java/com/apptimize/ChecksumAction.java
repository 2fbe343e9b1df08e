/*
 * Task that logs a warning when the checksum a message carried differs from the one computed here.
 */
package com.apptimize;

/**
 * Compares the checksum a message carried with the one computed here.
 */
class ChecksumAction extends Task {

    final ChecksumTask task;

    ChecksumAction(ChecksumTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (this.task.msgChecksum != this.task.myChecksum) {
            SdkLog.logWarning(MessageHandler.TAG, "Checksum mismatch for " + this.task.name);
        }
    }
}
