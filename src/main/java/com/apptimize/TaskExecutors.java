package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class TaskExecutors {
    static final ExecutorService background = Executors.newCachedThreadPool();

    private TaskExecutors() {
    }
}
