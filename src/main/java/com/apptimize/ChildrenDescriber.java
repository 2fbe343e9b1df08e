/*
 * Lists a view group's children as a JSON array of their class names, in child index order; an
 * empty group gives an empty array.
 */
package com.apptimize;

import android.view.ViewGroup;

import org.json.JSONArray;

/** The class names of a group's children, in child order. */
class ChildrenDescriber {
    static Object describe(ViewGroup group) {
        JSONArray children = new JSONArray();
        for (int i = 0; i < group.getChildCount(); i++) {
            children.put(group.getChildAt(i).getClass().getName());
        }
        return children;
    }
}
