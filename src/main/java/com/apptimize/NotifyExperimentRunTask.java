package com.apptimize;

class NotifyExperimentRunTask
  extends Task
{
  final Apptimize.OnExperimentRunListener onExperimentRunListenerCopy;
  final Variant abVariant;
  final boolean firstRun;
  final DataStore owner;

  NotifyExperimentRunTask(DataStore dataStore, Apptimize.OnExperimentRunListener paramOnExperimentRunListener, Variant variant, boolean paramBoolean)
  {
    owner = dataStore;
    onExperimentRunListenerCopy = paramOnExperimentRunListener;
    abVariant = variant;
    firstRun = paramBoolean;
  }

  @Override
  public void run() {
    onExperimentRunListenerCopy.onExperimentRun(abVariant.getExperimentName(), abVariant.getVariantName(), firstRun);
  }
}
