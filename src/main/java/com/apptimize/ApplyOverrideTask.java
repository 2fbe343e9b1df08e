/*
 * Task that writes one attribute value to a view while the node's updating flag is raised; a
 * ViewAccessException from the write is logged as a warning and dropped.
 */
package com.apptimize;

import android.view.View;

/** Writes an override value to a view without feeding the change back to its node. */
class ApplyOverrideTask extends Task {
    final ViewNode node;
    final ViewAttribute attribute;
    final View view;
    final Object value;

    ApplyOverrideTask(ViewNode node, ViewAttribute attribute, View view, Object value) {
        this.node = node;
        this.attribute = attribute;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        boolean restore = node.updating;
        node.updating = true;
        try {
            attribute.setValue(view, value);
        } catch (ViewAccessException e) {
            SdkLog.logWarningThrowable(ViewNode.TAG, attribute.getName(), e);
        } finally {
            // The previous value is restored instead of cleared, so a write made while the node
            // was already updating leaves the flag raised.
            node.updating = restore;
        }
    }
}
