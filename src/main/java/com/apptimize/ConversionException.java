/*
 * Unchecked, so conversion failures propagate without throws clauses; built from a message or
 * wrapping a cause.
 */
package com.apptimize;

/** Thrown when a value cannot be converted to or from its JSON form. */
public class ConversionException extends RuntimeException {
    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(Throwable cause) {
        super(cause);
    }
}
