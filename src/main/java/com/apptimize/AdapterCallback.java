/*
 * Method hook that, after the hooked call returns, asks the AdapterListenerBinder for every
 * listener of the target's adapter and has each one re-bind its children.
 */
package com.apptimize;

import android.widget.AdapterView;

/** Hook on an adapter view's child-filling methods: updates the listeners of its adapter. */
class AdapterCallback extends MethodHook {
    final AdapterListenerBinder binder;

    AdapterCallback(AdapterListenerBinder binder, EmptyMarker marker) {
        this.binder = binder;
    }

    @Override
    public void afterCall(Object target, Object[] args, Object result) {
        // Assumes the hook target is an AdapterView; any other target fails this cast.
        AdapterView view = (AdapterView) target;
        for (AdapterListener listener : binder.listenersFor(view.getAdapter())) {
            listener.update();
        }
    }
}
