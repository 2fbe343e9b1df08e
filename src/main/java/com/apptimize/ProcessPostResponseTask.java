package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class ProcessPostResponseTask
  extends Task {

  final EntryManager manager;
  final List postedEntries;
  final HttpURLConnection httpURLConnection;

  ProcessPostResponseTask(EntryManager entryManager, List paramList, HttpURLConnection paramHttpURLConnection) {
    manager = entryManager;
    postedEntries = paramList;
    httpURLConnection = paramHttpURLConnection;
  }

  @Override
  public void run() {
    manager.enforceMain();

    manager.processResponse(postedEntries, httpURLConnection);
  }
}
