/*
 * A task that, when run, calls refreshChildren on its ViewHolder; the ViewNodeHook is only stored.
 */
package com.apptimize;

class RefreshChildrenTask extends Task {
    final ViewHolder node;
    final ViewNodeHook owner;

    RefreshChildrenTask(ViewNodeHook hook, ViewHolder holder) {
        this.owner = hook;
        this.node = holder;
    }

    @Override
    public void run() {
        this.node.refreshChildren();
    }
}
