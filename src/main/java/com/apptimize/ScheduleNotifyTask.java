/*
 * Posts a NotifyListenersTask to the shared notify queue, so the listeners fire there rather than
 * on the calling thread.
 */
package com.apptimize;

class ScheduleNotifyTask
  extends Task {

  final DataStore store;

  ScheduleNotifyTask(DataStore dataStore) {
    store = dataStore;
  }

  @Override
  public void run() {
    TaskQueue.post(DataStore.notifyQueue, new NotifyListenersTask(this));
  }
}
