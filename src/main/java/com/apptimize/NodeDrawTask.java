package com.apptimize;

class NodeDrawTask extends Task {
    final Listener node;
    final ViewNodeHook owner;

    NodeDrawTask(ViewNodeHook hook, Listener listener) {
        this.owner = hook;
        this.node = listener;
    }

    @Override
    public void run() {
        this.node.detach();
    }
}
