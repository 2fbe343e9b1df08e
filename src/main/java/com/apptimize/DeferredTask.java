/*
 * Holds the runner and the task, so the later run goes through runTracked instead of calling the
 * task directly.
 */
package com.apptimize;

// Runs a task handed to UiThreadRunner.runLater as a tracked run once the dispatcher reaches it.
final class DeferredTask extends Task {
    final UiThreadRunner owner;
    final Task task;

    DeferredTask(UiThreadRunner owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        this.owner.runTracked(this.task);
    }
}
