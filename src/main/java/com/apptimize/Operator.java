/*
 * Lists the condition operators. fromString scans every constant except UNKNOWN and returns the
 * first whose toString equals the label. Any other label, including null, gives UNKNOWN, because
 * equals returns false for a null argument.
 */
package com.apptimize;

/**
 * Operator of a targeting condition. The wire label is {@link #toString()}, read back by {@link #fromString(String)}.
 */
enum Operator {
    EQUALS,
    NOT_EQUALS,
    MATCHES,
    NOT_MATCHES,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    IS_TRUE,
    MAP_MATCHES,
    IN,
    NOT_IN,
    INTERSECTS,
    AND,
    OR,
    NOT,
    IS_NULL,
    IS_NOT_NULL,
    PROPERTY_IS_NULL,
    PROPERTY_IS_NOT_NULL,
    PROPERTY_EXISTS,
    PROPERTY_MISSING,
    OPERATOR_SUPPORTED,
    OPERATOR_UNSUPPORTED,
    UNKNOWN;

    static Operator fromString(String label) {
        for (Operator operator : values()) {
            if (operator != UNKNOWN && operator.toString().equals(label)) {
                return operator;
            }
        }
        return UNKNOWN;
    }
}
