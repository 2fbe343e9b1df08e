/*
 * Records a breadcrumb, then tells the data store's metadata listeners that the app came to the
 * foreground, passing whether metadata will be refreshed. The flag is fixed at construction, so
 * every notified listener gets the same value.
 */
package com.apptimize;

import java.util.Iterator;

class NotifyForegroundTask
  extends Task
{
  final boolean willRefreshMetadata;
  final DataStore owner;
  /**
   * Decoded once at class load; the same event name is recorded on each run.
   */
  private static final String eventName = decode("");

  NotifyForegroundTask(DataStore dataStore, boolean willRefreshMetadata)
  {
    owner = dataStore;
    this.willRefreshMetadata = willRefreshMetadata;
  }

  // Strings are stored XOR-encoded with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Index i uses key i % 5, so indexes 0 and 5 share the first key.
      switch (i % 5) {
        case 0:
          key = 67;
          break;
        case 1:
          key = 62;
          break;
        case 2:
          key = 119;
          break;
        case 3:
          key = 24;
          break;
        default:
          key = 17;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  @Override
  public void run() {
    // Read once before the loop; when set, the loop stops after the first listener.
    boolean skip = StoredRecord.skip;
    MainThreadBreadcrumbs.record(eventName);

    // Iterates the data store's listener collection directly, so a listener that throws stops
    // delivery to the rest.
    for (Iterator iterator = owner.metadataListeners.iterator(); iterator.hasNext();) {
      Apptimize.MetadataStateChangedListener localMetadataStateChangedListener = (Apptimize.MetadataStateChangedListener) iterator.next();
      localMetadataStateChangedListener.onApptimizeForegrounded(willRefreshMetadata);
      if (skip) {
        return;
      }
    }
  }
}
