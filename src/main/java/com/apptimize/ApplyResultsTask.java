/*
 * Applies a config snapshot to the data store, then runs the completion callback.
 */
package com.apptimize;

class ApplyResultsTask
  extends Task {

  final DataStore owner;
  final Task completionCallback;
  final ConfigSnapshot snapshot;

  ApplyResultsTask(DataStore dataStore, ConfigSnapshot snapshot, Task callback) {
    owner = dataStore;
    this.snapshot = snapshot;
    completionCallback = callback;
  }

  @Override
  public void run() {
    DataStore.applyResults(owner, snapshot);
    // Runs only after applyResults returns, so if applyResults throws, the callback is skipped.
    completionCallback.run();
  }
}
