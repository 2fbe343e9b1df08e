/*
 * Four constants whose ordinals run from FIRST at 0 to FOURTH at 3.
 */
package com.apptimize;

enum Phase {
    FIRST,
    SECOND,
    THIRD,
    FOURTH
}
