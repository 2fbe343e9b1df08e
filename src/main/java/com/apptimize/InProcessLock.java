/*
 * FileLock backed by a ReentrantLock, so it excludes other threads of this process only. The same
 * thread may lock again and must release once for each lock; releasing a lock it does not hold
 * throws IllegalMonitorStateException.
 */
package com.apptimize;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock held within this process only.
 */
class InProcessLock extends FileLock {

    private final ReentrantLock lock = new ReentrantLock();

    @Override
    public void lock() {
        this.lock.lock();
    }

    @Override
    public void release() {
        this.lock.unlock();
    }
}
