/*
 * Wraps one SyncController, given at construction and kept in a final field for other code to
 * read.
 */
package com.apptimize;

/**
 * Holds the dashboard session that is stopped when the app goes away.
 */
class LifecycleManager {
    final SyncController sessionTracker;

    LifecycleManager(SyncController sessionTracker) {
        this.sessionTracker = sessionTracker;
    }
}
