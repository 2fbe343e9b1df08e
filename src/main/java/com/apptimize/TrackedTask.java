/*
 * A Task that, when run, calls runTracked on its UiThreadRunner with the wrapped task, so that run
 * becomes the runner's current one.
 */
package com.apptimize;

// Runs a task posted to a view as a tracked run of its UiThreadRunner.
final class TrackedTask extends Task {
    final UiThreadRunner owner;
    final Task task;

    TrackedTask(UiThreadRunner owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        this.owner.runTracked(this.task);
    }
}
