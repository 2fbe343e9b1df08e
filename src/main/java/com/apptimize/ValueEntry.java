/*
 * Wraps an arbitrary action object; toString prints it through String.valueOf, so a null action
 * reads as "null".
 */
package com.apptimize;

/**
 * A value a snapshot reports when it is applied; its action is run by {@link ValueUpdater#run}.
 */
public class ValueEntry {
    private final Object action;

    public ValueEntry(Object action) {
        this.action = action;
    }

    public Object getAction() {
        return action;
    }

    @Override
    public String toString() {
        return String.valueOf(action);
    }
}
