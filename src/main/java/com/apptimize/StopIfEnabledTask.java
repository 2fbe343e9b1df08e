/*
 * When settings are enabled, stops the lifecycle manager's session tracker if one exists; disabled
 * settings or a null tracker make it do nothing.
 */
package com.apptimize;

class StopIfEnabledTask
  extends Task {

  final SdkContext env;
  final LifecycleManager owner;

  StopIfEnabledTask(LifecycleManager lifecycleManager, SdkContext source) {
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
