/*
 * Task that initializes the core if one is set, then marks the worker thread ready, even when no
 * core exists.
 */
package com.apptimize;

final class InitAction extends Task {
    final InitTask owner;

    InitAction(InitTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ApptimizeCore core = Apptimize.core;
        if (core != null) {
            core.initialize();
        }
        WorkerThread.markReady();
    }
}
