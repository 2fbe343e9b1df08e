/*
 * When run, hands the PostResultsTask's results to that task's owner through onResults.
 */
package com.apptimize;

/**
 * Hands the results of a PostResultsTask to its handler.
 */
class ResultsCallback extends Task {
    final PostResultsTask task;

    ResultsCallback(PostResultsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.onResults(task.results);
    }
}
