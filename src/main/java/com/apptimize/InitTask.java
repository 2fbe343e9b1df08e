/*
 * When run, submits a new InitAction wrapping this task to the worker thread.
 */
package com.apptimize;

final class InitTask extends Task {
    InitTask() {
    }

    @Override
    public void run() {
        WorkerThread.submit(new InitAction(this));
    }
}
