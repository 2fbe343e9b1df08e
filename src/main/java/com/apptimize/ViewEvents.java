/*
 * Acts as both a component-builder target and an event source: each value set on it becomes an
 * event whose name and filter key are that same string, sent to every registered listener with no
 * properties.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The view layer's events: the actions that bound views run through {@link ValueUpdater} (their
 * triggers and values), told to the listeners of the live app events.
 */
class ViewEvents implements ComponentBuilder.Target, EventSource {
    /**
     * Copy-on-write, so listeners can be added while an event is being delivered without affecting
     * that delivery.
     */
    private final List<EventSourceListener> listeners = new CopyOnWriteArrayList<EventSourceListener>();

    @Override
    public void addListener(EventSourceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setLong(long value) {
        // Longs go out as decimal strings, e.g. 42 becomes "42".
        setString(Long.toString(value));
    }

    @Override
    public void setString(String value) {
        for (EventSourceListener listener : listeners) {
            listener.onEvent(value, new ViewFilter(value), Collections.<String, Object>emptyMap());
        }
    }
}
