/*
 * Holds one cached record: its timestamp and key, a reference count and flags that both start at
 * zero, and a slot array whose length is MainThreadBreadcrumbs.slotCount. RecordCache's eviction
 * skips any entry whose refCount is nonzero.
 */
package com.apptimize;

class CacheEntry {
    long timestamp;
    String key;
    int refCount;
    int flags;
    CacheSlot[] slots;
    final MainThreadBreadcrumbs owner;

    CacheEntry(MainThreadBreadcrumbs mainThreadHandler, long timestamp, String key) {
        this.owner = mainThreadHandler;
        this.refCount = 0;
        this.flags = 0;
        this.slots = new CacheSlot[MainThreadBreadcrumbs.slotCount];
        this.timestamp = timestamp;
        this.key = key;
    }

    @Override
    public String toString() {
        // Prints timestamp, refCount and flags separated by spaces, e.g. "1000 0 0"; the key is
        // left out.
        return "" + this.timestamp + " " + this.refCount + " " + this.flags;
    }
}
