/*
 * When run, wraps itself in a NotifyAction and executes it through SafeRunner under the
 * RecordDatabaseHelper log tag.
 */
package com.apptimize;

class NotifyTask extends Task {
    final RecordDatabaseHelper recordDatabaseHelper;

    NotifyTask(RecordDatabaseHelper recordDatabaseHelper) {
        this.recordDatabaseHelper = recordDatabaseHelper;
    }

    @Override
    public void run() {
        SafeRunner.run(RecordDatabaseHelper.TAG, new NotifyAction(this));
    }
}
