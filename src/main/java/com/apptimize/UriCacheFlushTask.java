/*
 * Task that calls flush on the held UriCache when run.
 */
package com.apptimize;

class UriCacheFlushTask extends Task {
    final UriCache cache;

    UriCacheFlushTask(UriCache uriCache) {
        this.cache = uriCache;
    }

    @Override
    public void run() {
        this.cache.flush();
    }
}
