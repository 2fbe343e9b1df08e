/*
 * Reports a test run to one listener, turning the captured first-run boolean into the listener's
 * own YES or NO value.
 */
package com.apptimize;

class NotifyTestRunTask
  extends Task
{
  final Apptimize.OnTestRunListener listener;
  final ApptimizeTestInfo testInfo;
  final boolean firstRun;
  final DataStore owner;

  NotifyTestRunTask(DataStore dataStore, Apptimize.OnTestRunListener listener, ApptimizeTestInfo testInfo, boolean firstRun)
  {
    owner = dataStore;
    this.listener = listener;
    this.testInfo = testInfo;
    this.firstRun = firstRun;
  }

  @Override
  public void run() {
    // true maps to IsFirstTestRun.YES and false to IsFirstTestRun.NO.
    listener.onTestRun(testInfo, firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO);
  }
}
