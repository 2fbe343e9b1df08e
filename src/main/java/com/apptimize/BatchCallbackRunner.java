/*
 * Runs, in list order, the callback tasks the ImageLoader has queued under one batch number.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;

class BatchCallbackRunner extends Task {
    final int batchNumber;
    final ImageLoader imageLoader;

    BatchCallbackRunner(ImageLoader loader, int batch) {
        this.imageLoader = loader;
        this.batchNumber = batch;
    }

    @Override
    public void run() {
        boolean stopEarly = ImageLoader.stopEarly;
        // Removing the list instead of reading it means these callbacks run at most once; a later
        // runner for the same number gets null and does nothing.
        List callbacks = (List) this.imageLoader.callbacksByRequest.remove(Integer.valueOf(this.batchNumber));
        if (callbacks != null) {
            Iterator iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                ((Task) iterator.next()).run();
                if (stopEarly) {
                    return;
                }
            }
        }
    }
}
