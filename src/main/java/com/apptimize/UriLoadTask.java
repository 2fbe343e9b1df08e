/*
 * Carries one load request: when run, it hands its stored URI and batch number to the UriCache's
 * loadUri, so the load happens on whichever thread runs the task.
 */
package com.apptimize;

import java.net.URI;

class UriLoadTask extends Task {
    final int batchNumber;
    final UriCache cache;
    final URI uri;

    UriLoadTask(UriCache uriCache, URI target, int batch) {
        this.cache = uriCache;
        this.uri = target;
        this.batchNumber = batch;
    }

    @Override
    public void run() {
        this.cache.loadUri(this.uri, this.batchNumber);
    }
}
