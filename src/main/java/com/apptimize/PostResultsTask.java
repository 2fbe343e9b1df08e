package com.apptimize;

class PostResultsTask
  extends Task {

  final ResultsHandler owner;
  final ConfigSnapshot newResultsV3;

  PostResultsTask(ResultsHandler handler, ConfigSnapshot snapshot) {
    owner = handler;
    newResultsV3 = snapshot;
  }

  @Override
  public void run() {
    TaskQueue.post(ResultsHandler.resultsQueue, new ResultsCallback(this));
  }
}
