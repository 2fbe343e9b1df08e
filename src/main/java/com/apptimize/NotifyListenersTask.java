/*
 * Fires each ListenerEntry held by the data store, reached through the scheduling task, in the
 * collection's iteration order.
 */
package com.apptimize;

import java.util.Iterator;

class NotifyListenersTask
  extends Task {

  final ScheduleNotifyTask task;

  NotifyListenersTask(ScheduleNotifyTask scheduleTask) {
    task = scheduleTask;
  }

  @Override
  public void run() {
    // Read once; if set, only the first listener fires.
    boolean skip = StoredRecord.skip;
    for (Iterator iterator = task.store.listeners.iterator(); iterator.hasNext();) {
      ListenerEntry listener = (ListenerEntry) iterator.next();
      listener.fire();
      if (skip) {
        return;
      }
    }
  }
}
