/*
 * Holds a variant id. When run, it submits a VariantApplyTask for that id to the worker thread.
 */
package com.apptimize;

final class VariantTask extends Task {
    final Long variantId;

    VariantTask(Long variantId) {
        this.variantId = variantId;
    }

    @Override
    public void run() {
        WorkerThread.submit(new VariantApplyTask(this));
    }
}
