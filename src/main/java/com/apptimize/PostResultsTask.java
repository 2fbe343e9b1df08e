/*
 * Forwards a results snapshot by posting a ResultsCallback, which wraps this task, onto the
 * results handler's shared queue.
 */
package com.apptimize;

class PostResultsTask
  extends Task {

  final ResultsHandler owner;
  final ConfigSnapshot results;

  PostResultsTask(ResultsHandler handler, ConfigSnapshot snapshot) {
    owner = handler;
    results = snapshot;
  }

  @Override
  public void run() {
    TaskQueue.post(ResultsHandler.resultsQueue, new ResultsCallback(this));
  }
}
