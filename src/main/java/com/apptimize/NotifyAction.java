/*
 * Only calls openWritable on the task's recordDatabaseHelper and discards the database that call
 * returns.
 */
package com.apptimize;

/**
 * Creates the record database in the background, on behalf of a NotifyTask.
 */
final class NotifyAction implements Runnable {
    private final NotifyTask task;

    NotifyAction(NotifyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.recordDatabaseHelper.openWritable();
    }
}
