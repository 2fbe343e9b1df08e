/*
 * Declares a thread check and event recording on top of EventHub.
 */
package com.apptimize;

/**
 * The SDK's dispatcher: checks the calling thread and records events.
 */
public interface ThreadDispatcher extends EventHub {

    /** Fails when called off the thread the dispatcher serves. */
    void checkThread();

    void record(EventType type);
}
