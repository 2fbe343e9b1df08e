package com.apptimize;

class CallbackTask extends Stats {
    final ComponentBuilder owner;

    CallbackTask(ComponentBuilder replicator) {
        this.owner = replicator;
    }

    @Override
    public void run() {
        owner.handleCallback();
    }
}
