/*
 * Timer callback that does no flush work on the timer thread; it posts a FlushRunnable to the
 * scheduler's queue instead.
 */
package com.apptimize;

import java.util.TimerTask;

class FlushTimerTask extends TimerTask {

  final FlushScheduler owner;

  FlushTimerTask(FlushScheduler scheduler) {
    owner = scheduler;
  }

  @Override
  public void run() {
    TaskQueue.post(FlushScheduler.queue, new FlushRunnable(this));
  }
}
