/*
 * Two-value enum with the constants FIRST and SECOND and no fields or methods.
 */
package com.apptimize;

enum Mode {
    FIRST,
    SECOND
}
