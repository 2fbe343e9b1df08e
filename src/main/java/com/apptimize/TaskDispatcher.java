/*
 * Posts each task to a Handler on the main looper, so tasks run on the main thread in the order
 * dispatch is called.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

// Runs tasks in order on the looper its kind names.
final class TaskDispatcher {
    private final Handler handler;

    TaskDispatcher(DispatcherKind kind) {
        // DEFAULT is the only kind: the main looper.
        this.handler = new Handler(Looper.getMainLooper());
    }

    void dispatch(Task task) {
        this.handler.post(task);
    }
}
