/*
 * When run, passes execution to the owning MtaHandler's handle method.
 */
package com.apptimize;

class ForwardRunTask extends Task {
    final MtaHandler owner;

    ForwardRunTask(MtaHandler mtaHandler) {
        this.owner = mtaHandler;
    }

    @Override
    public void run() {
        this.owner.handle();
    }
}
