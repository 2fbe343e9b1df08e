/*
 * Resets the entry manager's state after checking that it runs on the manager's thread.
 */
package com.apptimize;

class ClearStateTask
  extends Task {

  final EntryManager manager;

  ClearStateTask(EntryManager entryManager) {
    manager = entryManager;
  }

  @Override
  public void run() {
    manager.enforceManagerThread();
    manager.resetState();
  }
}
