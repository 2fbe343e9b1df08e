/*
 * Copies the tracker's settings and sync time at construction, so the payload keeps those values
 * even if the tracker changes later. SdkServices.paramsOf puts each field into a record parameter
 * of the same name; null boxed values stay null there.
 */
package com.apptimize;

// Payload of EventType.SESSION: the session settings and sync time a SessionTracker holds.
final class SessionTrackerTask {
    final String sessionId;
    final long configMillis;
    final Long timeoutMillis;
    final Boolean recording;
    final Boolean sampled;
    final long syncMillis;
    final boolean mainThread;

    SessionTrackerTask(SessionTracker tracker, String sessionId) {
        this.sessionId = sessionId;
        this.configMillis = tracker.configMillis;
        this.timeoutMillis = tracker.timeoutMillis;
        this.recording = tracker.recording;
        this.sampled = tracker.sampled;
        this.syncMillis = tracker.syncMillis;
        this.mainThread = tracker.mainThread;
    }
}
