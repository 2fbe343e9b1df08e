/*
 * A sorted set seeded with the given watchdog's id and the current worker thread's id, holding one
 * element if the two ids are equal.
 */
package com.apptimize;

import java.util.TreeSet;

/*package*/ class WatchdogIdSet extends TreeSet {
    final Watchdog watchdog;

    /*package*/ WatchdogIdSet(Watchdog watchdog) {
        super();
        this.watchdog = watchdog;
        add(watchdog.getId());
        add(WorkerThread.getCurrentId());
    }
}
