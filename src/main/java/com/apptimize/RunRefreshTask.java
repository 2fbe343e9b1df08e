/*
 * Calls refresh on the captured data store when the task runs.
 */
package com.apptimize;

class RunRefreshTask
  extends Task {

  final DataStore owner;

  RunRefreshTask(DataStore dataStore) {
    owner = dataStore;
  }

  @Override
  public void run() {
    owner.refresh();
  }
}
