/*
 * A checked exception with two constructors: one takes a message, the other wraps a cause.
 */
package com.apptimize;

/** A screenshot could not be made now; it is tried again later. */
class ShotException extends Exception {
    ShotException(String message) {
        super(message);
    }

    ShotException(Throwable cause) {
        super(cause);
    }
}
