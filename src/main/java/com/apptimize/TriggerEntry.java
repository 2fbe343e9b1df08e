/*
 * Pairs an event name with an untyped action object; both are fixed at construction and only read
 * afterwards.
 */
package com.apptimize;

/**
 * An action a snapshot runs when its node sees the named lifecycle event.
 */
public class TriggerEntry {
    private final String event;
    private final Object action;

    public TriggerEntry(String event, Object action) {
        this.event = event;
        this.action = action;
    }

    public String getEvent() {
        return event;
    }

    public Object getAction() {
        return action;
    }
}
