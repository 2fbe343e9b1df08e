/*
 * Adapts a Task to Runnable by passing it to SafeRunner.run under DeviceAppInfo.logTag.
 */
package com.apptimize;

// Runs a task from a Handler or an executor, logging what it throws.
final class TaskRunnable implements Runnable {
    final Task task;

    TaskRunnable(Task task) {
        this.task = task;
    }

    @Override
    public void run() {
        SafeRunner.run(DeviceAppInfo.logTag, this.task);
    }
}
