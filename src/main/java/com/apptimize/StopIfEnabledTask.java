package com.apptimize;

class StopIfEnabledTask
  extends Task {

  final Context2 env;
  final LifecycleManager owner;

  StopIfEnabledTask(LifecycleManager lifecycleManager, Context2 source) {
    owner = lifecycleManager;
    env = source;
  }

  @Override
  public void run() {
    if (!env.getSettings().isEnabled())
      return;
    if (owner.sessionTracker != null)
      owner.sessionTracker.stop();
  }
}
