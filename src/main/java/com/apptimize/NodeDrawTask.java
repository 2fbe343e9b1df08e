package com.apptimize;

class NodeDrawTask extends Task {
    final ViewHolder node;
    final ViewNodeHook owner;

    NodeDrawTask(ViewNodeHook hook, ViewHolder holder) {
        this.owner = hook;
        this.node = holder;
    }

    @Override
    public void run() {
        this.node.detach();
    }
}
