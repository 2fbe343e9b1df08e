/*
 * Layout listener that, when the laid-out view's node is an AdapterListener, posts an
 * AdapterViewDrawTask for it to that view through the UI runner; a view with any other node, or
 * with none, is ignored.
 */
package com.apptimize;

import android.view.View;

/** Re-binds an adapter view's children by position after it was laid out. */
class AdapterViewHook implements View.OnLayoutChangeListener {
    final ViewBindingManager manager;

    AdapterViewHook(ViewBindingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ViewHolder node = manager.getViewHolder(v);
        if (node instanceof AdapterListener) {
            manager.getUiRunner().postToView(v, new AdapterViewDrawTask(this, (AdapterListener) node));
        }
    }
}
