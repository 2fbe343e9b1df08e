/*
 * A dirty flag whose reads and writes all synchronize on the instance, so markDirty on one thread
 * is seen by isDirty on another.
 */
package com.apptimize;

/**
 * The monitor guarding the SDK state that PersistentStore saves; it also tells whether that state was saved.
 */
public class StateLock {
    private boolean dirty;

    public synchronized void markDirty() {
        dirty = true;
    }

    public synchronized void markSaved() {
        dirty = false;
    }

    public synchronized boolean isDirty() {
        return dirty;
    }
}
