/*
 * Reacts after the intercepted call returns, looking up the view's holder; only holders that are
 * AdapterListeners are wired to the view and refreshed.
 */
package com.apptimize;

import android.widget.AdapterView;

/** Hook on setting an adapter: registers the view's node with the new adapter and updates it. */
class ViewCallback extends MethodHook {
    final AdapterListenerBinder binder;

    ViewCallback(AdapterListenerBinder binder) {
        this.binder = binder;
    }

    @Override
    public void afterCall(Object target, Object[] args, Object result) {
        AdapterView view = (AdapterView) target;
        ViewHolder node = binder.manager.getViewHolder(view);
        // Views with no holder, or with a holder of another kind, are skipped.
        if (node instanceof AdapterListener) {
            binder.addListener(view, (AdapterListener) node);
            ((AdapterListener) node).update();
        }
    }
}
