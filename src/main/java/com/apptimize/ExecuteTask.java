/*
 * When run, makes the given worker thread process its queue by calling drainQueue.
 */
package com.apptimize;

class ExecuteTask extends Task {
    final WorkerThread workerThread;

    ExecuteTask(WorkerThread workerThread) {
        this.workerThread = workerThread;
    }

    @Override
    public void run() {
        this.workerThread.drainQueue();
    }
}
