package com.apptimize;

final class PersistIfEnabledTask
  extends Task {

  final Context2 env;
  final Persister persister;

  PersistIfEnabledTask(Context2 source, Persister statePersister) {
    env = source;
    persister = statePersister;
  }

  @Override
  public void run() {
    if (env.getSettings().isEnabled())
      persister.persist();
  }
}
