/*
 * Records a fragment visit on the ComponentBuilder and binds the fragment's root view to a newly
 * built fragment node. When the builder waits for attachment and the fragment is not marked
 * attached, it instead defers the fragment and binds the root with no node.
 */
package com.apptimize;

import android.view.View;

class FragmentVisitTask extends Task {
    final ComponentBuilder builder;
    final Object fragment;
    final Integer pageAdapterPosition;
    final View root;

    FragmentVisitTask(ComponentBuilder componentBuilder, Object fragmentObject, View rootView, Integer position) {
        this.builder = componentBuilder;
        this.fragment = fragmentObject;
        this.root = rootView;
        this.pageAdapterPosition = position;
    }

    @Override
    public void run() {
        this.builder.fragmentVisits.record(this.fragment);
        Boolean preAttachState = (Boolean) this.builder.attachStates.get(this.fragment);
        // A missing attachStates entry counts as not attached, so with awaitAttach on, an unseen
        // fragment is deferred.
        if (!this.builder.awaitAttach || (preAttachState != null && preAttachState.booleanValue())) {
            this.builder.bindFragmentRoot(this.builder.fragmentNode(this.fragment, this.root, this.pageAdapterPosition), this.root);
            if (!ComponentBuilder.stopEarly) {
                return;
            }
        }
        this.builder.deferFragment(this.fragment, this.pageAdapterPosition);
        this.builder.bindFragmentRoot(null, this.root);
    }
}
