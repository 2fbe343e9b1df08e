/*
 * Tells one experiment-run listener the experiment name, the variant name and whether this is the
 * first run, all taken from the variant and flag captured at construction.
 */
package com.apptimize;

class NotifyExperimentRunTask
  extends Task
{
  final Apptimize.OnExperimentRunListener listener;
  final Variant abVariant;
  final boolean firstRun;
  final DataStore owner;

  NotifyExperimentRunTask(DataStore dataStore, Apptimize.OnExperimentRunListener listener, Variant variant, boolean firstRun)
  {
    owner = dataStore;
    this.listener = listener;
    abVariant = variant;
    this.firstRun = firstRun;
  }

  @Override
  public void run() {
    // Both names are read from the variant when the task runs, not when it is built.
    listener.onExperimentRun(abVariant.getExperimentName(), abVariant.getVariantName(), firstRun);
  }
}
