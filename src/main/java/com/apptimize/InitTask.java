package com.apptimize;

final class InitTask extends Stats {
    InitTask() {
    }

    @Override
    public void run() {
        WorkerThread.submit(new InitAction(this));
    }
}
