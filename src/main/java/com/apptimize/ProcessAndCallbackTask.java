/*
 * Runs metadata through a preprocessor chain and calls the completion callback at the end; with no
 * chain, the callback runs directly.
 */
package com.apptimize;

final class ProcessAndCallbackTask
  extends Task {

  final MetadataSnapshot metaData;
  final PreprocessorChain preprocessors;
  final Task completionCallback;

  ProcessAndCallbackTask(PreprocessorChain chain, Task callback, MetadataSnapshot snapshot) {
    preprocessors = chain;
    completionCallback = callback;
    metaData = snapshot;
  }

  @Override
  public void run() {
    // A null chain leaves nothing to preprocess, so the callback runs at once.
    if (preprocessors == null) {
      completionCallback.run();
      if (!StoredRecord.skip)
        return;
    }
    // chainPreprocessors builds the continuation from the chain's input and the callback, and
    // dispatchStart starts it with the snapshot.
    preprocessors.getListener().dispatchStart(metaData, ResultsHandler.chainPreprocessors(metaData, preprocessors.getInput(), completionCallback));
  }
}
