package com.apptimize;

import android.view.View;

/** Re-asserts a node's override after the app changed the property. */
class OverrideTask extends Task {
    final ViewNode node;
    final Callback callback;
    final View view;

    OverrideTask(ViewNode node, Callback callback, View view) {
        this.node = node;
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void run() {
        if (!node.overrides.containsKey(callback)) {
            return;
        }
        new ApplyOverrideTask(node, callback, view, node.overrides.get(callback)).run();
    }
}
