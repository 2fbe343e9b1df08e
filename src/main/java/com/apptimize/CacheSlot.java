package com.apptimize;

/**
 * One slot of a cached record (see CacheEntry).
 */
class CacheSlot {
}
