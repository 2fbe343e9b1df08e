/*
 * A checked exception carrying only a message, raised when a targeting rule cannot be resolved.
 */
package com.apptimize;

/**
 * A targeting rule cannot be resolved (e.g. a key without a URL template).
 */
public class RuleException extends Exception {
    public RuleException(String message) {
        super(message);
    }
}
