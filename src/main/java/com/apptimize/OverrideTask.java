/*
 * Runs the node's current override for the attribute through an ApplyOverrideTask on the view, at
 * once and on the calling thread.
 */
package com.apptimize;

import android.view.View;

/** Re-asserts a node's override after the app changed the property. */
class OverrideTask extends Task {
    final ViewNode node;
    final ViewAttribute attribute;
    final View view;

    OverrideTask(ViewNode node, ViewAttribute attribute, View view) {
        this.node = node;
        this.attribute = attribute;
        this.view = view;
    }

    @Override
    public void run() {
        // The node may have dropped the override since this task was created; in that case the
        // app's value is left alone.
        if (!node.overrides.containsKey(attribute)) {
            return;
        }
        new ApplyOverrideTask(node, attribute, view, node.overrides.get(attribute)).run();
    }
}
