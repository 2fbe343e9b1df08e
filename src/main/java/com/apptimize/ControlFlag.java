/*
 * Holds a single process-wide static switch, false until set.
 */
package com.apptimize;

class ControlFlag {
    static boolean active;
}
