/*
 * Holds a single package-visible static int, flag, which starts at 0.
 */
package com.apptimize;

class Switches {
    static int flag;
}
