/*
 * Holds a single static boolean that is not final and is false until set.
 */
package com.apptimize;

final class RuntimeFlags {
    static boolean shortCircuit;

    private RuntimeFlags() {
    }
}
