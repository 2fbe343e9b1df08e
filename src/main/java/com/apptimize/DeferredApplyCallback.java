/*
 * A Task whose run calls reapply on the builder held by the wrapped DeferredApplyTask.
 */
package com.apptimize;

/** Applies the registered targets to the bound trees on the UI thread. */
class DeferredApplyCallback extends Task {
    final DeferredApplyTask task;

    DeferredApplyCallback(DeferredApplyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.builder.reapply();
    }
}
