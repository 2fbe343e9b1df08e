/*
 * A key-change listener that shares one AtomicInteger countdown with the other listeners waiting
 * on the same step: each update, single key or batch, takes one off the count, and the call that
 * brings it to zero runs the continuation on its own thread.
 */
package com.apptimize;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts down the keys an evaluation step waits for, and runs the step after the last one.
 */
final class PendingKeyListener implements KeyChangeListener {
    final ChangeDispatcher dispatcher;
    final AtomicInteger pending;
    final Task continuation;
    final DispatchMode mode;

    PendingKeyListener(ChangeDispatcher dispatcher, AtomicInteger pending, Task continuation, DispatchMode mode) {
        this.dispatcher = dispatcher;
        this.pending = pending;
        this.continuation = continuation;
        this.mode = mode;
    }

    @Override
    public void onKeyUpdated(String key) {
        keyDone();
    }

    @Override
    public void onKeysUpdated(String key, Set<String> keys) {
        keyDone();
    }

    private void keyDone() {
        // Only one call can see the count reach zero, so the continuation runs once; e.g. with
        // pending at 2, the first update leaves 1 and the second runs it, and a batch of keys
        // counts as one update.
        if (pending.decrementAndGet() == 0) {
            continuation.run();
        }
    }
}
