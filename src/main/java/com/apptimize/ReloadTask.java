/*
 * Calls reload on the target captured at construction when the task runs.
 */
package com.apptimize;

class ReloadTask
  extends Task {

  final ReloadTarget owner;

  ReloadTask(ReloadTarget target) {
    owner = target;
  }

  @Override
  public void run() {
    owner.reload();
  }
}
