/*
 * Enumerates the kinds of value a condition compares, with INVALID as a member of its own.
 */
package com.apptimize;

/**
 * Kind of value a condition compares against, decided by its operator.
 */
enum ValueType {
    SCALAR,
    LIST,
    SET,
    MAP,
    COMPOUND,
    PROPERTY,
    INVALID
}
