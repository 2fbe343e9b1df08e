/*
 * A task run after parsed metadata is applied; it calls finish(true) on the owner of its
 * ParseResponseTask, marking the metadata current.
 */
package com.apptimize;

/**
 * Runs once the downloaded metadata has been applied to the store: ends the download cycle.
 */
class ParseResponseCallback extends Task {

    final ParseResponseTask task;

    ParseResponseCallback(ParseResponseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.owner.finish(true);
    }
}
