package com.apptimize;

class CallbackTask extends Task {
    final ComponentBuilder owner;

    CallbackTask(ComponentBuilder replicator) {
        this.owner = replicator;
    }

    @Override
    public void run() {
        owner.handleCallback();
    }
}
