package com.apptimize;

class NotifyTask extends Stats {
    final RecordDatabaseHelper recordDatabaseHelper;

    NotifyTask(RecordDatabaseHelper recordDatabaseHelper) {
        this.recordDatabaseHelper = recordDatabaseHelper;
    }

    @Override
    public void run() {
        SafeRunner.run(RecordDatabaseHelper.TAG, new NotifyAction(this));
    }
}
