/*
 * Holds a customer user id. When run, it enqueues a SetUserIdTask wrapping this task on the worker
 * thread.
 */
package com.apptimize;

final class SetCustomerUserTask extends Task {
    final String customerUserId;

    SetCustomerUserTask(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    @Override
    public void run() {
        WorkerThread.enqueue(new SetUserIdTask(this));
    }
}
