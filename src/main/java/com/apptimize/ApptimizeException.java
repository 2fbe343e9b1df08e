/*
 * Unchecked exception the SDK throws, with a message and optionally a cause.
 */
package com.apptimize;

public class ApptimizeException extends RuntimeException {
    public ApptimizeException(String message) {
        super(message);
    }

    public ApptimizeException(String message, Throwable cause) {
        super(message, cause);
    }
}
