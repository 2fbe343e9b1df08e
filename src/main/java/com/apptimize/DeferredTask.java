package com.apptimize;

// Runs a task handed to ActivityTracker2.runLater as a tracked run once the dispatcher reaches it.
final class DeferredTask extends Task {
    final ActivityTracker2 owner;
    final Task task;

    DeferredTask(ActivityTracker2 owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        this.owner.runTracked(this.task);
    }
}
