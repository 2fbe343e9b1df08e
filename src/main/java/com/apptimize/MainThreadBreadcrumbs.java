/*
 * post records each tracked task as a timestamped entry in the record cache, keyed by a rising
 * sequence number, and pushes it on a stack. finish pops the newest entry and lowers its reference
 * count, so posts and finishes must pair up in nested order. The static record and log methods
 * append text to a shared 100-entry ring buffer, and log also writes it to the verbose log.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Breadcrumbs of the SDK's main-thread work: the tracked tasks in progress and the recent events.
 */
final class MainThreadBreadcrumbs {
    static final String TAG = MainThreadBreadcrumbs.class.getSimpleName();

    static MainThreadBreadcrumbs instance;
    static int slotCount = 4;
    static int maxCacheSize = 50;

    static final RingBuffer<String> events = new RingBuffer<String>(100);

    final RecordCache cache = new RecordCache(this);
    private final Deque<CacheEntry> active = new ArrayDeque<CacheEntry>();
    private long sequence;

    /**
     * Marks the start of a tracked task; the caller runs it.
     */
    synchronized void post(Task task) {
        CacheEntry entry = new CacheEntry(this, System.currentTimeMillis(), task.getClass().getName());
        // The count is 1 while the task is on the stack and drops back at finish; the entry stays
        // in the cache either way.
        entry.refCount++;
        // Pre-increment makes the first key 1.
        cache.put(++sequence, entry);
        active.push(entry);
    }

    /**
     * Marks the end of the innermost tracked task.
     */
    synchronized void finish() {
        // poll on a deque used as a stack takes the most recently pushed entry; an unmatched
        // finish finds the stack empty and does nothing.
        CacheEntry entry = active.poll();
        if (entry != null) {
            entry.refCount--;
        }
    }

    static void record(String event) {
        events.add(event);
    }

    static void log(String message) {
        events.add(message);
        SdkLog.logVerbose(TAG, message);
    }
}
