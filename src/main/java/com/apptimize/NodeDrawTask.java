package com.apptimize;

class NodeDrawTask extends Task {
    final ViewHolder node;
    final ViewNodeHook owner;

    NodeDrawTask(ViewNodeHook hook, ViewHolder listener) {
        this.owner = hook;
        this.node = listener;
    }

    @Override
    public void run() {
        this.node.detach();
    }
}
