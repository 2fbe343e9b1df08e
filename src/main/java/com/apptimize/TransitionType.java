/*
 * Two values, ENTER and EXIT.
 */
package com.apptimize;

enum TransitionType {
    ENTER,
    EXIT
}
