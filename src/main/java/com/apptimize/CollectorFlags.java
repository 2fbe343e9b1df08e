/*
 * Holds one static control flag, shared process-wide and false until set.
 */
package com.apptimize;

final class CollectorFlags {
    static boolean controlFlag;
}
