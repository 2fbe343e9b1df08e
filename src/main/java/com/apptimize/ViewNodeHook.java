/*
 * Layout listener that, on each layout change, looks up the view's holder and posts a
 * RefreshChildrenTask for it through the manager's UI runner.
 */
package com.apptimize;

import android.view.View;

/** Re-collects a node's children after its view was laid out. */
class ViewNodeHook implements View.OnLayoutChangeListener {
    final ViewBindingManager manager;

    ViewNodeHook(ViewBindingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ViewHolder node = manager.getViewHolder(v);
        // Views with no holder are ignored.
        if (node != null) {
            manager.getUiRunner().postToView(v, new RefreshChildrenTask(this, node));
        }
    }
}
