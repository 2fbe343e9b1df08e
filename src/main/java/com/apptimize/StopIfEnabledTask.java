package com.apptimize;

class StopIfEnabledTask
  extends Task {

  final ConfigSource env;
  final LifecycleManager owner;

  StopIfEnabledTask(LifecycleManager lifecycleManager, ConfigSource source) {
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
