/*
 * Forwards each view-tree scroll change to the scroll handler of its ComponentBuilder, reading
 * that handler anew on every call.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    final ComponentBuilder componentBuilder;
    ScrollChangeListener(ComponentBuilder componentBuilder) {
        this.componentBuilder = componentBuilder;
    }

    @Override
    public void onScrollChanged() {
        componentBuilder.scrollHandler.handleScroll();
    }
}
