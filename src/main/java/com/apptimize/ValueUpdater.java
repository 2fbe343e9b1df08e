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

    public ValueUpdater(ComponentBuilder builder) {
        this.builder = builder;
    }
}
