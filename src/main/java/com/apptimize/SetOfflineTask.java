/*
 * Holds an offline flag. When run, it enqueues an OfflineModeTask that applies the flag.
 */
package com.apptimize;

final class SetOfflineTask extends Task {
    final boolean offline;

    SetOfflineTask(boolean offline) {
        this.offline = offline;
    }

    @Override
    public void run() {
        WorkerThread.enqueue(new OfflineModeTask(this));
    }
}
