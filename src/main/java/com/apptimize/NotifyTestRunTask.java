package com.apptimize;

class NotifyTestRunTask
  extends Task
{
  final Apptimize.OnTestRunListener onTestRunListenerCopy;
  final ApptimizeTestInfo testInfo;
  final boolean firstRun;
  final DataStore owner;

  NotifyTestRunTask(DataStore dataStore, Apptimize.OnTestRunListener paramOnTestRunListener, ApptimizeTestInfo paramApptimizeTestInfo, boolean paramBoolean)
  {
    owner = dataStore;
    onTestRunListenerCopy = paramOnTestRunListener;
    testInfo = paramApptimizeTestInfo;
    firstRun = paramBoolean;
  }

  @Override
  public void run() {
    onTestRunListenerCopy.onTestRun(testInfo, firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO);
  }
}
