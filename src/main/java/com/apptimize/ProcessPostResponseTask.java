/*
 * Hands the posted entries and the connection that carried them to the entry manager so it can
 * handle the server's reply.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class ProcessPostResponseTask
  extends Task {

  final EntryManager manager;
  final List postedEntries;
  final HttpURLConnection httpURLConnection;

  ProcessPostResponseTask(EntryManager entryManager, List postedEntries, HttpURLConnection httpURLConnection) {
    manager = entryManager;
    this.postedEntries = postedEntries;
    this.httpURLConnection = httpURLConnection;
  }

  @Override
  public void run() {
    // Checked before processResponse so that the response is handled on the manager's thread.
    manager.enforceManagerThread();

    manager.processResponse(postedEntries, httpURLConnection);
  }
}
