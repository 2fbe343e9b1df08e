/*
 * Holds one shared cached thread pool, which makes threads as tasks arrive and reuses idle ones.
 */
package com.apptimize;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

final class TaskExecutors {
    static final ThreadPoolExecutor background = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    private TaskExecutors() {
    }
}
