/*
 * Holds one mutable static int, zero until something assigns it.
 */
package com.apptimize;

final class FilterFlags {
    static int controlFlag;
}
