/*
 * Records a breadcrumb, then passes a set of metadata state flags to each metadata listener
 * registered on the data store. The same EnumSet instance captured at construction goes to every
 * listener, so a listener that changes it changes what later listeners see.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.Iterator;

class NotifyMetadataStateTask
  extends Task {

  final DataStore owner;
  final EnumSet metadataStateFlags;

  /**
   * Decoded once at class load and recorded at the start of each run.
   */
  private static final String eventName = decode("");

  NotifyMetadataStateTask(DataStore dataStore, EnumSet flags) {
    owner = dataStore;
    metadataStateFlags = flags;
  }

  // Strings are stored XOR-encoded with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key for index i is the (i % 5)th value, so index 9 uses the fifth.
      switch (i % 5) {
        case 0:
          key = 2;
          break;
        case 1:
          key = 103;
          break;
        case 2:
          key = 99;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 35;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  @Override
  public void run() {
    // Read before the loop; when set, only the first listener is notified.
    boolean skip = StoredRecord.skip;
    MainThreadBreadcrumbs.record(eventName);
    for (Iterator iterator = owner.metadataListeners.iterator(); iterator.hasNext();) {
      Apptimize.MetadataStateChangedListener listener = (Apptimize.MetadataStateChangedListener) iterator.next();
      listener.onMetadataStateChanged(metadataStateFlags);
      if (skip) {
        return;
      }
    }
  }
}
