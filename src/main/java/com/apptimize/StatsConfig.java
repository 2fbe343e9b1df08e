/*
 * Holds one static int, enabled; the private constructor keeps the class from being instantiated.
 */
package com.apptimize;

final class StatsConfig {
    static int enabled;

    private StatsConfig() {
    }
}
