/*
 * Implements ListenerEntry, so firing it sends the current wall-clock time in milliseconds to the
 * SyncController it was built with.
 */
package com.apptimize;

/**
 * Tells the dashboard when the stored data has changed.
 */
class DataStoreListener implements ListenerEntry {

    final SyncController controller;

    DataStoreListener(SyncController controller, EmptyMarker marker) {
        this.controller = controller;
    }

    @Override
    public void fire() {
        this.controller.sendTimestamp(System.currentTimeMillis());
    }
}
