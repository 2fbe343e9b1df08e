/*
 * Events arrive as category, name, timestamp and an argument array, or as a TrackEvent; sessions
 * start and end explicitly and carry an int id.
 */
package com.apptimize;

/**
 * Collects tracked events and the session they belong to.
 */
interface EventDispatcher {

    void start();

    /** Keeps the event for the next flush. */
    void queueEvent(String category, String name, long time, Object[] args);

    /** Keeps the event and flushes at once. */
    void sendEvent(String category, String name, long time, Object[] args);

    void track(TrackEvent event);

    void startSession();

    void endSession();

    int getSessionId();

    void onStart();
}
