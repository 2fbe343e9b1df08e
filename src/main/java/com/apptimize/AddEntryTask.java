/*
 * Adds one entry on the manager's thread when SDK settings are enabled. When settings are
 * disabled, it hands the builder and flushing store straight to the owner's store under a fixed
 * key. The constructor captures all three collaborators so the task can be queued and run later.
 */
package com.apptimize;

class AddEntryTask
  extends Task {

  final AbstractBuilder entryToAddBuilder;
  final EntryStore entryStoreFlushing;
  final EntryManager manager;

  /**
   * Decoded once when the class loads and used as the key for the store add on the disabled path.
   */
  private static final String entryKey = decode("");

  AddEntryTask(EntryManager entryManager, AbstractBuilder builder, EntryStore entryStore) {
    manager = entryManager;

    entryToAddBuilder = builder;
    entryStoreFlushing = entryStore;
  }

  // Strings are stored XOR-encoded with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Position i selects key i % 5, so index 7 uses the third key; XOR with the same key
      // restores the input, so decoding twice returns the original.
      switch (i % 5) {
        case 0:
          key = 112;
          break;
        case 1:
          key = 75;
          break;
        case 2:
          key = 5;
          break;
        case 3:
          key = 6;
          break;
        default:
          key = 47;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  @Override
  public void run() {
    if (manager.owner.env.getSettings().isEnabled()) {
      // Checked before touching manager state, because addLocalLogicalEvent works on the manager's
      // thread.
      manager.enforceManagerThread();
      manager.addLocalLogicalEvent(entryToAddBuilder, entryStoreFlushing);
      if (!StoredRecord.skip)
        return;
    }
    manager.owner.store.add(entryKey, entryToAddBuilder, entryStoreFlushing);
  }
}
