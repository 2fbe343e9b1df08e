/*
 * A static helper that hands a task to the given Executor's execute.
 */
package com.apptimize;

import java.util.concurrent.Executor;

final class TaskQueue {
    private TaskQueue() {
    }

    static void post(Executor queue, Runnable task) {
        queue.execute(task);
    }
}
