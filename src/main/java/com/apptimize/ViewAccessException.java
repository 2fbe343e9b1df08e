/*
 * Checked exception carrying only a message, thrown by ViewAttribute when a view lacks the
 * attribute.
 */
package com.apptimize;

/** Thrown when a bound attribute cannot be read from or written to a view. */
public class ViewAccessException extends Exception {
    public ViewAccessException(String message) {
        super(message);
    }
}
