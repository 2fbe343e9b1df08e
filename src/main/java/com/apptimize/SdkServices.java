/*
 * Gathers every service of the SDK context into one object, so each getter hands out the same
 * instance and all events and errors feed one set of counters. track counts and logs an event.
 * dispatch also turns its payload into record parameters and passes them to the EntryManager once
 * the start has set it; post and record stop at track. The settings read the global
 * Settings.sdkDisabled flag, and new tasks are tied to the Looper given to the constructor.
 */
package com.apptimize;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's shared services ({@link SdkContext}): built once by {@link Apptimize#setup} and handed to every part.
 * Events are counted per type and logged, and those with a payload are recorded for upload; errors are
 * logged and counted too.
 */
final class SdkServices implements SdkContext, ThreadDispatcher, ErrorReporter, SdkSettings, TaskFactory, BlockingTaskRunner {
    static final String TAG = SdkServices.class.getSimpleName();

    /**
     * Holds a total of every counted event or error, plus a value per type keyed by the EventType
     * name; see count.
     */
    final MetricCounters counters = MetricCounters.create();
    /**
     * Used only to bind the debounced tasks that createTask makes.
     */
    private final Looper looper;
    /** Records the events that carry a payload; set by the start. */
    volatile EntryManager records;

    SdkServices(Looper looper) {
        this.looper = looper;
    }

    /**
     * Every accessor returns this object, so all parts share one counter set and one records
     * reference.
     */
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
        // Not cached: each call reads SessionInfo.current(), so the result follows startNext.
        return SessionInfo.current();
    }

    @Override
    public void track(EventType type) {
        track(type, null);
    }

    @Override
    public void track(EventType type, Map<String, String> properties) {
        // Counts first, then logs the type and, when given, the properties map; properties are
        // never sent to the records.
        count(type);
        SdkLog.logDebug(TAG, type + (properties != null ? " " + properties : ""));
    }

    @Override
    public void dispatch(EventType type, Object payload) {
        // Counting and logging go through track, so a dispatched event is counted exactly once.
        track(type);
        // Read once into a local because the volatile field may be set by another thread between
        // the null check and the call; before the start sets it, events are counted and logged but
        // not recorded.
        EntryManager entries = records;
        if (entries != null) {
            entries.record(new TaggedRecordBuilder(RecordType.EVENT).setName(type.name()).setParams(paramsOf(payload)));
        }
    }

    /** The fields of an event's payload, as the record's parameters. */
    private static Map<String, Object> paramsOf(Object payload) {
        // Only the two payload types below produce fields; any other payload, null included, gives
        // an empty map, and the record still carries the event name.
        Map<String, Object> params = new HashMap<String, Object>();
        if (payload instanceof SessionTrackerTask) {
            SessionTrackerTask session = (SessionTrackerTask) payload;
            params.put("sessionId", session.sessionId);
            params.put("configMillis", session.configMillis);
            params.put("timeoutMillis", session.timeoutMillis);
            params.put("recording", session.recording);
            params.put("sampled", session.sampled);
            params.put("syncMillis", session.syncMillis);
            params.put("mainThread", session.mainThread);
        } else if (payload instanceof CertificateEvent) {
            // The subject goes in as its X.500 name string and the serial number as a string.
            params.put("subject", ((CertificateEvent) payload).certificate.getSubjectX500Principal().getName());
            params.put("serial", ((CertificateEvent) payload).certificate.getSerialNumber().toString());
        }
        return params;
    }

    @Override
    public void post(EventType type, Object payload) {
        // Same as track: only dispatch sends anything to the records.
        track(type);
    }

    @Override
    public void record(EventType type) {
        track(type);
    }

    @Override
    public void report(EventType type, Throwable cause) {
        // Errors share the counters with events, so the totals mix both; the cause goes to the
        // error log and nothing is recorded.
        count(type);
        SdkLog.logErrorThrowable(TAG, type.name(), cause);
    }

    private void count(EventType type) {
        // Example: tracking one type twice and another once raises the total by 3 and leaves
        // values 2 and 1 under the two names.
        counters.increment();
        counters.addValue(type.name(), 1);
    }

    /** Fails when called off the SDK's worker thread (while one runs). */
    @Override
    public void checkThread() {
        // Read once; with no worker running, any thread passes.
        WorkerThread worker = WorkerThread.instance;
        if (worker != null && Thread.currentThread() != worker.thread) {
            throw new IllegalStateException(TAG + ": not on the worker thread");
        }
    }

    @Override
    public boolean isEnabled() {
        // Both switches read the same global flag, so persistence is off exactly when the SDK is.
        return !Settings.sdkDisabled;
    }

    @Override
    public boolean isPersistenceEnabled() {
        return !Settings.sdkDisabled;
    }

    @Override
    public DebouncedTask createTask(Runnable task) {
        // Each task is bound to the Looper given at construction.
        return new DebouncedTask(task, looper);
    }

    @Override
    public void runTask(Runnable task) {
        WorkerThread.runAndWait(task);
    }
}
