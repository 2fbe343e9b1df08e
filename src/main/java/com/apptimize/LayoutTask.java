package com.apptimize;

import android.view.View;

/** Lays the view out again after its node applied a snapshot. */
class LayoutTask extends Task {
    final ViewNode node;
    final View view;

    LayoutTask(ViewNode node, View view) {
        this.node = node;
        this.view = view;
    }

    @Override
    public void run() {
        view.requestLayout();
        view.invalidate();
    }
}
