/*
 * Builds tables indexed by the ordinal of Mode and Phase that map chosen constants to small case
 * numbers, so a switch can look up a constant's case by its ordinal; constants given no number
 * stay 0.
 */
package com.apptimize;

/**
 * Ordinal tables used to switch over {@link Mode} and {@link Phase} values.
 */
class EnumMappings {
    static final int[] modeOrdinals = new int[Mode.values().length];
    static {
        // Each assignment has its own try, so a constant missing at run time (NoSuchFieldError)
        // leaves only that slot at 0.
        try {
            modeOrdinals[Mode.SECOND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            modeOrdinals[Mode.FIRST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }

    static final int[] phaseOrdinals = new int[Phase.values().length];
    static {
        try {
            phaseOrdinals[Phase.THIRD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            phaseOrdinals[Phase.FOURTH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            phaseOrdinals[Phase.SECOND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
