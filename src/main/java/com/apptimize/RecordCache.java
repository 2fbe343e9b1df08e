/*
 * Bounds a map of CacheEntry objects in access order, so each get moves an entry to the end. After
 * each insert, the least recently used entry is dropped once the size exceeds
 * MainThreadBreadcrumbs.maxCacheSize, but only if its refCount is zero.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

class RecordCache extends LinkedHashMap<Long, CacheEntry> {
    final MainThreadBreadcrumbs owner;

    RecordCache(MainThreadBreadcrumbs mainThreadHandler) {
        super(50, 0.5f, true);
        this.owner = mainThreadHandler;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, CacheEntry> entry) {
        boolean evict;
        // If the eldest entry is still referenced, nothing is evicted on this insert and the map
        // grows past the limit.
        if (!(size() > MainThreadBreadcrumbs.maxCacheSize) || entry.getValue().refCount != 0) {
            evict = false;
        } else {
            evict = true;
        }
        return evict;
    }
}
