package com.apptimize;

class ApplyMetadataTask
  extends Task {

  final DataStore owner;
  final Metadata metaData;
  final String urlHash;
  final String etag;
  final boolean force;

  ApplyMetadataTask(DataStore dataStore, Metadata metadata, String str1, String str2, boolean forceApply) {
    owner = dataStore;
    metaData = metadata;
    urlHash = str1;
    etag = str2;
    force = forceApply;
  }

  @Override
  public void run() {
    owner.apply(metaData, urlHash, etag, force);
  }
}
