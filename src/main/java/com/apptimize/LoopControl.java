/*
 * Holds one mutable static int, singlePass, shared by all code that reads or writes it.
 */
package com.apptimize;

final class LoopControl {
    static int singlePass;
}
