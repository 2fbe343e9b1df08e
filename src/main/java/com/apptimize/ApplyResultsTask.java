package com.apptimize;

class ApplyResultsTask
  extends Task {

  final DataStore owner;
  final Task completionCallback;
  final ConfigSnapshot resultsV3;

  ApplyResultsTask(DataStore dataStore, ConfigSnapshot paramConfigSnapshot, Task callback) {
    owner = dataStore;
    resultsV3 = paramConfigSnapshot;
    completionCallback = callback;
  }

  @Override
  public void run() {
    DataStore.applyResults(owner, resultsV3);
    completionCallback.run();
  }
}
