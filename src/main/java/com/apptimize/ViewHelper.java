/*
 * Prepares bound views by attaching one layout listener per view: the adapter hook for
 * AdapterViews and the node hook for all other views. It also offers a static test for custom
 * paging containers, which reads the first child's layout params by reflection.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Installs the layout observers on bound views and recognises paging containers.
 */
public class ViewHelper {
    final ViewBindingManager manager;
    final ClassLoader classLoader;
    final SdkContext services;
    /**
     * Weak keys let a view be collected while still listed here; the map only records that a view
     * was prepared.
     */
    private final Map<View, Boolean> prepared = new WeakHashMap<>();

    ViewHelper(ViewBindingManager manager, ClassLoader classLoader, SdkContext services) {
        this.manager = manager;
        this.classLoader = classLoader;
        this.services = services;
    }

    /** Observes the view's layout once, so that its node follows changes to the hierarchy. */
    public synchronized void prepare(View view) {
        // Guarded so repeat calls never stack a second listener on one view.
        if (prepared.containsKey(view)) {
            return;
        }
        prepared.put(view, Boolean.TRUE);
        if (view instanceof AdapterView) {
            view.addOnLayoutChangeListener(new AdapterViewHook(manager));
        } else {
            view.addOnLayoutChangeListener(new ViewNodeHook(manager));
        }
    }

    /**
     * A paging container: a group outside the framework whose children carry layout params of a
     * type nested in the group's class that declare an int field (the page position).
     */
    static boolean isLayoutContainer(View view) {
        // Framework classes are rejected by their "android." name prefix.
        if (!(view instanceof ViewGroup) || view.getClass().getName().startsWith("android.")) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        // Only the first child is inspected, so an empty group never qualifies.
        if (group.getChildCount() == 0 || group.getChildAt(0).getLayoutParams() == null) {
            return false;
        }
        Class<?> params = group.getChildAt(0).getLayoutParams().getClass();
        Class<?> outer = params.getEnclosingClass();
        // The params class must be nested in the view's own class or a superclass of it, e.g. a
        // group class P whose children use P.LayoutParams.
        if (outer == null || !outer.isInstance(view) || outer.getName().startsWith("android.")) {
            return false;
        }
        for (Field field : params.getDeclaredFields()) {
            // Static fields are skipped; one instance int field is enough to qualify.
            if (field.getType() == int.class && !Modifier.isStatic(field.getModifiers())) {
                return true;
            }
        }
        return false;
    }
}
