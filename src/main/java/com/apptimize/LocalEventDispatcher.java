/*
 * An in-process EventDispatcher. queueEvent and track append to the pending list, flush moves
 * every pending event onto the flushed list, and sendEvent does both in one locked call. Sessions
 * are numbered: startSession raises the counter only when no session is open, and endSession
 * flushes before it closes the session. All state changes lock on the dispatcher.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps events in this process: queued events wait for the next flush, flushed events are kept as
 * the session's record.
 */
class LocalEventDispatcher implements EventDispatcher {

    static final String TAG = LocalEventDispatcher.class.getSimpleName();

    final ServiceController controller;

    private final List<TrackEvent> queued = new ArrayList<>();

    private final List<TrackEvent> flushed = new ArrayList<>();

    /**
     * Starts at 0, so the first session gets id 1.
     */
    private int sessionId;

    private boolean inSession;

    LocalEventDispatcher(ServiceController controller) {
        this.controller = controller;
    }

    @Override
    public void start() {
        SdkLog.logDebugLocal(TAG, "Event dispatch started");
    }

    @Override
    public synchronized void queueEvent(String category, String name, long time, Object[] args) {
        this.queued.add(new TrackEvent(category, name, time, args));
    }

    @Override
    public synchronized void sendEvent(String category, String name, long time, Object[] args) {
        queueEvent(category, name, time, args);
        flush();
    }

    @Override
    public synchronized void track(TrackEvent event) {
        this.queued.add(event);
    }

    @Override
    public synchronized void startSession() {
        // Repeated starts while a session is open keep the same id; for example start, start gives
        // 1, and end followed by start gives 2.
        if (!this.inSession) {
            this.sessionId++;
            this.inSession = true;
        }
    }

    @Override
    public synchronized void endSession() {
        // Flushing before the session closes moves every event queued during it onto the flushed
        // record.
        flush();
        this.inSession = false;
    }

    @Override
    public synchronized int getSessionId() {
        return this.sessionId;
    }

    @Override
    public void onStart() {
        startSession();
    }

    synchronized void flush() {
        // Appends in queue order, then empties the queue, so an event is never in both lists after
        // the lock is released.
        this.flushed.addAll(this.queued);
        this.queued.clear();
    }

    synchronized List<TrackEvent> getFlushed() {
        // Returns a copy, so callers can iterate it while other threads keep flushing.
        return new ArrayList<>(this.flushed);
    }
}
