/*
 * Immutable value that pairs a date with a string; both are fixed at construction and only read
 * back through the getters.
 */
package com.apptimize;

import java.util.Date;

/**
 * The date and text of a marker file read from the app's files.
 */
final class MarkerFile {
    private final Date date;
    private final String name;

    MarkerFile(Date date, String name) {
        this.date = date;
        this.name = name;
    }

    Date getDate() {
        return date;
    }

    String getName() {
        return name;
    }
}
