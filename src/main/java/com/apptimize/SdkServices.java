package com.apptimize;

import android.os.Looper;

import java.util.Map;

/**
 * The SDK's shared services ({@link Context2}): built once by {@link Apptimize#setup} and handed to every part.
 * Events are counted per type and logged; errors are logged and counted too.
 */
final class SdkServices implements Context2, ThreadDispatcher, ErrorReporter, SdkSettings, TaskFactory, BlockingTaskRunner {
    static final String TAG = SdkServices.class.getSimpleName();

    final MetricCounters counters = MetricCounters.create();
    private final Looper looper;

    SdkServices(Looper looper) {
        this.looper = looper;
    }

    @Override
    public EventHub getEventTracker() {
        return this;
    }

    @Override
    public EventHub getEventDispatcher() {
        return this;
    }

    @Override
    public EventHub getEventBus() {
        return this;
    }

    @Override
    public ErrorReporter getErrorReporter() {
        return this;
    }

    @Override
    public ThreadDispatcher getDispatcher() {
        return this;
    }

    @Override
    public SdkSettings getSettings() {
        return this;
    }

    @Override
    public SdkSettings getStorageSettings() {
        return this;
    }

    @Override
    public TaskFactory getTaskFactory() {
        return this;
    }

    @Override
    public BlockingTaskRunner getTaskRunner() {
        return this;
    }

    @Override
    public SessionInfo getSessionInfo() {
        return SessionInfo.current();
    }

    @Override
    public void track(EventType type) {
        track(type, null);
    }

    @Override
    public void track(EventType type, Map<String, String> properties) {
        count(type);
        Log2.logDebug(TAG, type + (properties != null ? " " + properties : ""));
    }

    @Override
    public void dispatch(EventType type, Object payload) {
        track(type);
    }

    @Override
    public void post(EventType type, Object payload) {
        track(type);
    }

    @Override
    public void record(EventType type) {
        track(type);
    }

    @Override
    public void report(EventType type, Throwable cause) {
        count(type);
        Log2.logErrorThrowable(TAG, type.name(), cause);
    }

    private void count(EventType type) {
        counters.increment();
        counters.addValue(type.name(), 1);
    }

    /** Fails when called off the SDK's worker thread (while one runs). */
    @Override
    public void checkThread() {
        WorkerThread worker = WorkerThread.instance;
        if (worker != null && Thread.currentThread() != worker.thread) {
            throw new IllegalStateException(TAG + ": not on the worker thread");
        }
    }

    @Override
    public boolean isEnabled() {
        return !Settings.sdkDisabled;
    }

    @Override
    public boolean isPersistenceEnabled() {
        return !Settings.sdkDisabled;
    }

    @Override
    public DebouncedTask createTask(Runnable task) {
        return new DebouncedTask(task, looper);
    }

    @Override
    public void runTask(Runnable task) {
        WorkerThread.runAndWait(task);
    }
}
