/*
 * Sets the manager's settingsReady flag after checking that it runs on the manager's thread.
 */
package com.apptimize;

class MarkReadyTask
  extends Task {

  final EntryManager manager;

  MarkReadyTask(EntryManager entryManager) {
    manager = entryManager;
  }

  @Override
  public void run() {
    manager.enforceManagerThread();
    manager.settingsReady = true;
  }
}
