package com.apptimize;

import android.view.View;

/** Writes an override value to a view without feeding the change back to its node. */
class ApplyOverrideTask extends Task {
    final ViewNode node;
    final Callback callback;
    final View view;
    final Object value;

    ApplyOverrideTask(ViewNode node, Callback callback, View view, Object value) {
        this.node = node;
        this.callback = callback;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        boolean restore = node.updating;
        node.updating = true;
        try {
            callback.setValue(view, value);
        } catch (ViewAccessException e) {
            SdkLog.logWarningThrowable(ViewNode.TAG, callback.getName(), e);
        } finally {
            node.updating = restore;
        }
    }
}
