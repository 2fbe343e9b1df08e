/*
 * Persists state only when the SDK settings, read at run time, report enabled; otherwise it does
 * nothing.
 */
package com.apptimize;

final class PersistIfEnabledTask
  extends Task {

  final SdkContext env;
  final Persister persister;

  PersistIfEnabledTask(SdkContext source, Persister statePersister) {
    env = source;
    persister = statePersister;
  }

  @Override
  public void run() {
    if (env.getSettings().isEnabled())
      persister.persist();
  }
}
