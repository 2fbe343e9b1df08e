/*
 * Serves as the worker thread's body: it records the current thread and its id on the
 * WorkerThread, releases the latch, then enters the run loop.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ThreadStartTask extends Task {
    final CountDownLatch threadConditionLatch;
    final WorkerThread workerThread;

    ThreadStartTask(WorkerThread workerThread, CountDownLatch countDownLatch) {
        this.workerThread = workerThread;
        this.threadConditionLatch = countDownLatch;
    }

    @Override
    public void run() {
        this.workerThread.thread = Thread.currentThread();
        this.workerThread.threadId = this.workerThread.thread.getId();
        // The latch is released only after thread and threadId are assigned, so code waiting on it
        // sees both fields set.
        this.threadConditionLatch.countDown();
        this.workerThread.runLoop();
    }
}
