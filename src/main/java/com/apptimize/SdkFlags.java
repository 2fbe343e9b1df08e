/*
 * Holds a single static boolean that is not final and is false until set.
 */
package com.apptimize;

final class SdkFlags {
    static boolean stopEarly;

    private SdkFlags() {
    }
}
