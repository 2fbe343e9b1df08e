/*
 * Compares threads by getId through Long.compare, which avoids the overflow that subtracting two
 * ids and casting to int could give.
 */
package com.apptimize;

import java.util.Comparator;

/**
 * Orders threads by id, so that distinct threads never compare equal.
 */
class ThreadComparator implements Comparator<Thread> {

    @Override
    public int compare(Thread first, Thread second) {
        return Long.compare(first.getId(), second.getId());
    }
}
