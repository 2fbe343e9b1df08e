/*
 * Sorted set in natural element order, holding a reference to its Watchdog.
 */
package com.apptimize;

import java.util.TreeSet;

class ChildKeySet extends TreeSet {
    final Watchdog watchdog;

    ChildKeySet(Watchdog watchdog) {
        this.watchdog = watchdog;
    }
}
