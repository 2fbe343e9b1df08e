/*
 * Defers a call to DataStore.apply with the metadata, URL hash, etag and force flag captured at
 * construction, so the apply runs wherever the task is queued.
 */
package com.apptimize;

class ApplyMetadataTask
  extends Task {

  final DataStore owner;
  final Metadata metaData;
  final String urlHash;
  final String etag;
  final boolean force;

  ApplyMetadataTask(DataStore dataStore, Metadata metadata, String urlHash, String etag, boolean forceApply) {
    owner = dataStore;
    metaData = metadata;
    this.urlHash = urlHash;
    this.etag = etag;
    force = forceApply;
  }

  @Override
  public void run() {
    owner.apply(metaData, urlHash, etag, force);
  }
}
