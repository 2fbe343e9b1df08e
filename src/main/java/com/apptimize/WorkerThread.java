/*
 * Runs SDK tasks on one daemon thread fed by a blocking queue, with a class-wide buffer that holds
 * enqueued tasks until markReady. submit queues straight to the current worker, enqueue passes
 * through the buffer first, and runAndWait blocks the caller until its task has run. With no
 * worker, submit and runAndWait run the task on the calling thread. Every task goes through
 * runTask, so a failure is logged and never stops the loop.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The SDK's single background thread. Tasks given to {@link #enqueue} wait until the SDK is initialised.
 */
final class WorkerThread {
    static final String TAG = WorkerThread.class.getSimpleName();

    static volatile WorkerThread instance;
    static WorkerMode mode = WorkerMode.IDLE;

    private static final List<Runnable> pending = new ArrayList<Runnable>();
    /**
     * Read and written only under the pending lock.
     */
    private static boolean ready;

    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    private volatile boolean running;
    Thread thread;
    long threadId;

    /**
     * Starts the thread, waits until it runs and makes it the SDK's worker.
     */
    void start() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        running = true;
        Thread t = new Thread(new ThreadStartTask(this, latch), TAG);
        t.setDaemon(true);
        t.start();
        // The worker is published only after the latch opens, so submit routes nothing to it
        // before ThreadStartTask has counted down.
        latch.await();
        instance = this;
        mode = WorkerMode.ACTIVE;
    }

    void stop() {
        // Clearing running and interrupting wakes a blocked take, so the loop exits even with an
        // empty queue.
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
        // Only the current worker resets the shared instance and mode, so stopping an older worker
        // leaves a newer one in place.
        if (instance == this) {
            instance = null;
            mode = WorkerMode.IDLE;
        }
    }

    void runLoop() {
        while (running) {
            Runnable task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            runTask(task);
        }
    }

    private static void runTask(Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            SdkLog.logErrorThrowable(TAG, t.toString(), t);
        }
    }

    /**
     * Marks initialisation as done; the tasks buffered so far are released on the worker.
     */
    static void markReady() {
        synchronized (pending) {
            ready = true;
            WorkerThread w = instance;
            if (w != null) {
                // Queued behind tasks already submitted, so those run before the buffered ones.
                w.queue.add(new ExecuteTask(w));
            }
        }
    }

    void drainQueue() {
        List<Runnable> tasks;
        synchronized (pending) {
            // Snapshot and clear under the lock, then run outside it, so other threads calling
            // enqueue are not held up while the tasks run.
            tasks = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            runTask(task);
        }
    }

    static void submit(Runnable task) {
        WorkerThread w = instance;
        if (w == null) {
            // With no worker, the task runs synchronously on the caller's thread.
            runTask(task);
            return;
        }
        w.queue.add(task);
    }

    static void enqueue(Runnable task) {
        synchronized (pending) {
            // Checked under the same lock markReady uses, so a task is either buffered before
            // ready flips or submitted after; none falls between.
            if (!ready) {
                pending.add(task);
                return;
            }
        }
        submit(task);
    }

    /**
     * Runs the task on the worker and waits for it; runs it here when called on the worker or with no worker.
     */
    static void runAndWait(Runnable task) {
        WorkerThread w = instance;
        // Running inline on the worker itself avoids it waiting forever on its own queue.
        if (w == null || Thread.currentThread() == w.thread) {
            runTask(task);
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        w.queue.add(new AwaitableTask(task, done));
        try {
            done.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the method returns without waiting further; the
            // task may still run later.
            Thread.currentThread().interrupt();
        }
    }

    static long getCurrentId() {
        WorkerThread w = instance;
        // -1 means there is no worker.
        return w != null ? w.threadId : -1L;
    }

    private static final class AwaitableTask implements Runnable {
        private final Runnable task;
        private final CountDownLatch done;

        AwaitableTask(Runnable task, CountDownLatch done) {
            this.task = task;
            this.done = done;
        }

        @Override
        public void run() {
            try {
                runTask(task);
            } finally {
                // Counted down in finally, so the waiting caller is always released.
                done.countDown();
            }
        }
    }
}
