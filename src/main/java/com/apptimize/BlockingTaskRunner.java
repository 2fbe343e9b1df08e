/*
 * Contract for running a task synchronously on the SDK's thread.
 */
package com.apptimize;

/**
 * Runs a task on the SDK's own thread and returns once it has finished.
 */
public interface BlockingTaskRunner {

    void runTask(Runnable task);
}
