/*
 * Runnable that calls flush() on the owner of the FlushTimerTask it was given.
 */
package com.apptimize;

final class FlushRunnable implements Runnable {
    final FlushTimerTask task;

    FlushRunnable(FlushTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.flush();
    }
}
