package com.apptimize;

final class PersistIfEnabledTask
  extends Task {

  final ConfigSource env;
  final Persister persister;

  PersistIfEnabledTask(ConfigSource source, Persister statePersister) {
    env = source;
    persister = statePersister;
  }

  @Override
  public void run() {
    if (env.getSettings().isEnabled())
      persister.persist();
  }
}
