/*
 * Keeps one current session, numbered 1 at class load and stamped with the wall-clock time.
 * startNext replaces it with the next number and a new time. Both methods hold the class lock, so
 * a reader sees the latest replacement; after two startNext calls, the number is 3.
 */
package com.apptimize;

/**
 * The current app session.
 */
public class SessionInfo {

    private static SessionInfo current = new SessionInfo(1, System.currentTimeMillis());

    private final int sessionNumber;

    private final long startTime;

    SessionInfo(int sessionNumber, long startTime) {
        this.sessionNumber = sessionNumber;
        this.startTime = startTime;
    }

    public static synchronized SessionInfo current() {
        return current;
    }

    /** Ends the current session and starts the next one. */
    static synchronized SessionInfo startNext() {
        current = new SessionInfo(current.sessionNumber + 1, System.currentTimeMillis());
        return current;
    }

    public int getSessionNumber() {
        return this.sessionNumber;
    }

    public long getStartTime() {
        return this.startTime;
    }
}
