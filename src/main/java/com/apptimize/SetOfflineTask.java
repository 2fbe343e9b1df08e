package com.apptimize;

final class SetOfflineTask extends Task {
    final boolean offline;

    SetOfflineTask(boolean z) {
        this.offline = z;
    }

    @Override
    public void run() {
        WorkerThread.enqueue(new OfflineModeTask(this));
    }
}
