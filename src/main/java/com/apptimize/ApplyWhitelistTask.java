/*
 * Applies a set to the entry manager after checking that the task is running on the manager's
 * thread.
 */
package com.apptimize;

import java.util.Set;

class ApplyWhitelistTask
  extends Task {

  final EntryManager manager;
  final Set whitelist;

  ApplyWhitelistTask(EntryManager entryManager, Set whitelist) {
    manager = entryManager;
    this.whitelist = whitelist;
  }

  @Override
  public void run() {
    manager.enforceManagerThread();
    manager.applyWhitelistTyped(whitelist);
  }
}
