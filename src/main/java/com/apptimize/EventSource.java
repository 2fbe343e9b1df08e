/*
 * Listeners are registered through addListener; there is no removal method.
 */
package com.apptimize;

/**
 * A source of live app events.
 */
public interface EventSource {

    void addListener(EventSourceListener listener);
}
