package com.apptimize;

public class ValueUpdater {
    final ComponentBuilder builder;

    public void updateLong(Long value) {
        if (value != null) {
            builder.target.setLong(value.longValue());
        }
    }

    public void updateString(String value) {
        builder.target.setString(value);
    }

    /**
     * Runs a snapshot action: a number updates the builder's long target, a string its string target.
     */
    public void run(Object action) {
        if (action instanceof Number) {
            updateLong(((Number) action).longValue());
        } else if (action instanceof String) {
            updateString((String) action);
        }
    }

    public ValueUpdater(ComponentBuilder builder) {
        this.builder = builder;
    }
}
