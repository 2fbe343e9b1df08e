/*
 * View tree node for an AdapterView whose child nodes are keyed by adapter position instead of
 * child index. update re-collects the children through refreshChildren.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Node of an AdapterView: its children are matched by adapter position. */
public class AdapterListener extends ViewNode {
    private final WeakReference<AdapterView> adapterViewRef;
    private final ViewBindingManager manager;

    public AdapterListener(AdapterView view, ViewTreeNode parent, Integer index, ViewBindingManager manager) {
        super(view, parent, index, manager);
        this.adapterViewRef = new WeakReference<>(view);
        this.manager = manager;
    }

    @Override
    protected List<ViewHolder> collectChildren() {
        List<ViewHolder> items = new ArrayList<>();
        // Held weakly, so once the adapter view is collected the node reports no children instead
        // of keeping the view alive.
        AdapterView view = adapterViewRef.get();
        if (view == null) {
            return items;
        }
        int first = view.getFirstVisiblePosition();
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (manager.isMissingView(child)) {
                // The position is the first visible position plus the child index, so with
                // position 10 at the top, child 2 is bound as position 12. Only children the
                // manager reports as missing get a binding, and only those are returned.
                items.add(manager.bindOnce(child, this, first + i));
            }
        }
        return items;
    }

    /** Re-binds the children after the adapter or the visible positions changed. */
    public void update() {
        refreshChildren();
    }
}
