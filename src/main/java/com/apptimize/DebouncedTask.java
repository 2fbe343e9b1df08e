/*
 * Wraps a Runnable and an Android Handler bound to the given looper, so the task runs on that
 * looper's thread.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task once after a delay; scheduling it again before it ran moves the run later.
 */
public class DebouncedTask {
    private final Runnable task;
    private final Handler handler;

    public DebouncedTask(Runnable task, Looper looper) {
        this.task = task;
        this.handler = new Handler(looper);
    }

    public void scheduleIn(long milliseconds) {
        // Removing pending posts first leaves at most one run queued; without it, each call would
        // add another run.
        handler.removeCallbacks(task);
        handler.postDelayed(task, milliseconds);
    }
}
