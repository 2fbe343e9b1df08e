/*
 * Refreshes one view: run first has the node update its state with an empty set of tree nodes,
 * then invalidates the view so it redraws.
 */
package com.apptimize;

import android.view.View;

/** Writes the node's overrides to its view and redraws it after the node applied a snapshot. */
class LayoutTask extends Task {
    final ViewNode node;
    final View view;

    LayoutTask(ViewNode node, View view) {
        this.node = node;
        this.view = view;
    }

    @Override
    public void run() {
        node.updateState(true, java.util.Collections.<ViewTreeNode>emptySet());
        view.invalidate();
    }
}
