/*
 * Detects main-thread hangs. Each round posts a marker task to the main looper and sleeps one
 * interval. If the marker has not run by then, it reports a HANG with a thread dump.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A thread that checks every interval that the main thread still runs what is posted to it, and
 * reports a dump of all threads to the SDK's services when it does not.
 */
class Watchdog extends Thread {

    static final String TAG = Watchdog.class.getSimpleName();

    final WatchdogController controller;

    private final long intervalMs;

    private final Handler mainHandler;

    /**
     * Volatile, so a shutdown from another thread is seen by the loop; shutdown does not
     * interrupt, so the loop ends at its next check, up to one interval later.
     */
    private volatile boolean running = true;

    Watchdog(WatchdogController controller, long intervalMs, EmptyMarker marker) {
        this.controller = controller;
        this.intervalMs = intervalMs;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Daemon, so this thread alone does not keep the process running.
        setDaemon(true);
    }

    void shutdown() {
        this.running = false;
    }

    @Override
    public void run() {
        while (this.running) {
            // A fresh flag each round, so a marker from an earlier round that runs late cannot
            // count as this round's answer.
            final AtomicBoolean answered = new AtomicBoolean(false);
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    answered.set(true);
                }
            });
            try {
                Thread.sleep(this.intervalMs);
            } catch (InterruptedException e) {
                // An interrupt ends the watchdog for good.
                return;
            }
            // Checking running again stops a report after shutdown; e.g. with 5000 ms, a main
            // thread blocked through the whole sleep triggers one report per round until it
            // recovers.
            if (this.running && !answered.get()) {
                ThreadDump dump = WatchdogController.captureThreadDump(new WatchdogIdSet(this));
                WatchdogController.sharedServices.getErrorReporter().report(EventType.HANG,
                        new SdkException("Main thread did not respond within " + this.intervalMs + " ms\n" + dump));
            }
        }
    }
}
