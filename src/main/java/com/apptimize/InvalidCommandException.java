/*
 * Checked exception that carries only a message, so callers must declare it or catch it.
 */
package com.apptimize;

/**
 * A dashboard command that cannot be carried out.
 */
class InvalidCommandException extends Exception {

    InvalidCommandException(String message) {
        super(message);
    }
}
