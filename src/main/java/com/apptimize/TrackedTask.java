package com.apptimize;

// Runs a task posted to a view as a tracked run of its ActivityTracker2.
final class TrackedTask extends Task {
    final ActivityTracker2 owner;
    final Task task;

    TrackedTask(ActivityTracker2 owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        this.owner.runTracked(this.task);
    }
}
