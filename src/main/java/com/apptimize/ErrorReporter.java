/*
 * One call per failure, pairing an EventType with the Throwable behind it.
 */
package com.apptimize;

/**
 * Reports internal failures of the SDK.
 */
public interface ErrorReporter {

    void report(EventType type, Throwable cause);
}
