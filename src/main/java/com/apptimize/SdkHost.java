/*
 * Four calls: report an error with its event type, start, stop and refresh.
 */
package com.apptimize;

/**
 * The SDK core as seen by the service layer.
 */
interface SdkHost {

    void reportError(EventType type, Throwable cause);

    void start();

    void stop();

    /** Reloads the SDK's settings and data. */
    void refresh();
}
