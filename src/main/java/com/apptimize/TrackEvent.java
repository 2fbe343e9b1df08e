/*
 * Holds an event's category, name, time and argument array, and formats them in toString.
 */
package com.apptimize;

import java.util.Arrays;

/**
 * One tracked event: its category, name, time and arguments.
 */
public class TrackEvent {

    private final String category;

    private final String name;

    private final long time;

    /**
     * The array is stored as given, not copied, so changes made by the caller show through
     * getArgs.
     */
    private final Object[] args;

    public TrackEvent(String category, String name, long time, Object[] args) {
        this.category = category;
        this.name = name;
        this.time = time;
        this.args = args;
    }

    public String getCategory() {
        return this.category;
    }

    public String getName() {
        return this.name;
    }

    public long getTime() {
        return this.time;
    }

    public Object[] getArgs() {
        return this.args;
    }

    @Override
    public String toString() {
        // For category ui, name tap, time 5 and args {1, "a"} the result is ui/tap@5[1, a].
        return this.category + '/' + this.name + '@' + this.time + Arrays.toString(this.args);
    }
}
