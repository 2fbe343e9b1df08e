/*
 * Runs the uploader at once through flush(), and repeatedly from a timer once start is called; the
 * timer runs a FlushTimerTask built around this scheduler. start and stop synchronize on the
 * scheduler, so at most one timer exists and a second start is ignored until stop clears it. The
 * first timed run comes one period after start, not immediately.
 */
package com.apptimize;

import android.text.format.DateUtils;

import java.util.Timer;
import java.util.concurrent.Executor;

/**
 * Runs the upload of stored records now ({@link #flush}) and every period once started.
 */
final class FlushScheduler {
    static Executor queue = WorkerThread::submit;
    /** How often the started timer uploads. */
    static long periodMillis = DateUtils.MINUTE_IN_MILLIS;

    private final Runnable uploader;
    private Timer timer;

    FlushScheduler(Runnable uploader) {
        this.uploader = uploader;
    }

    /**
     * Uses its argument, not the static periodMillis field of the same name.
     */
    synchronized void start(long periodMillis) {
        if (timer == null) {
            // Daemon timer, so a pending schedule does not keep the process's JVM alive.
            timer = new Timer(true);
            timer.schedule(new FlushTimerTask(this), periodMillis, periodMillis);
        }
    }

    synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            // Cleared because a cancelled Timer cannot take new tasks; a later start must build a
            // fresh one.
            timer = null;
        }
    }

    void flush() {
        uploader.run();
    }
}
