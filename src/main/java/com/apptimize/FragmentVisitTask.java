package com.apptimize;

import android.view.View;

class FragmentVisitTask extends Stats {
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
        if (!this.builder.awaitAttach || (preAttachState != null && preAttachState.booleanValue())) {
            ComponentBuilder.access$1500(this.builder, ComponentBuilder.access$2000(this.builder, this.fragment, this.root, this.pageAdapterPosition), this.root);
            if (!ComponentBuilder.stopEarly) {
                return;
            }
        }
        ComponentBuilder.access$2100(this.builder, this.fragment, this.pageAdapterPosition);
        ComponentBuilder.access$1500(this.builder, null, this.root);
    }
}
