package com.apptimize;

class NotifyExperimentRunTask
  extends Task
{
  final Apptimize.OnExperimentRunListener onExperimentRunListenerCopy;
  final Variant abVariant;
  final boolean firstRun;
  final DataStore owner;

  NotifyExperimentRunTask(DataStore dataStore, Apptimize.OnExperimentRunListener listener, Variant variant, boolean firstRun)
  {
    owner = dataStore;
    onExperimentRunListenerCopy = listener;
    abVariant = variant;
    this.firstRun = firstRun;
  }

  @Override
  public void run() {
    onExperimentRunListenerCopy.onExperimentRun(abVariant.getExperimentName(), abVariant.getVariantName(), firstRun);
  }
}
