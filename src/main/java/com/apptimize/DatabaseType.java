/*
 * An enum with exactly two constants, PRIMARY and SECONDARY, and no other state.
 */
package com.apptimize;

/**
 * Which of the two local databases.
 */
public enum DatabaseType {
    PRIMARY,
    SECONDARY
}
