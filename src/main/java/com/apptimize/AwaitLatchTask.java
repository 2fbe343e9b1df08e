/*
 * On the manager's thread, waits up to one second for a latch, then clears the manager's pending
 * latch if it still refers to this one.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class AwaitLatchTask
  extends Task {

  final CountDownLatch latch;
  final EntryManager manager;

  AwaitLatchTask(EntryManager entryManager, CountDownLatch countDownLatch) {
    manager = entryManager;
    latch = countDownLatch;
  }

  @Override
  public void run() {
    try {
			manager.enforceManagerThread();

			latch.await(1L, TimeUnit.SECONDS);

			// compareAndSet leaves a newer latch in place if another was stored meanwhile; this
			// runs whether the wait finished or timed out.
			manager.pendingLatch.compareAndSet(latch, null);
		}
		catch (InterruptedException e) {
			// Restores the interrupt flag; the pending latch is not cleared in this case.
			Thread.currentThread().interrupt();
		}
	}
}
