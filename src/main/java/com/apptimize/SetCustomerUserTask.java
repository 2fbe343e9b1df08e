package com.apptimize;

final class SetCustomerUserTask extends Task {
    final String customerUserId;

    SetCustomerUserTask(String str) {
        this.customerUserId = str;
    }

    @Override
    public void run() {
        WorkerThread.enqueue(new SetUserIdTask(this));
    }
}
