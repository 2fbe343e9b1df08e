/*
 * Decides by reflection whether a view is a recycling group: a ViewGroup that is not an
 * AdapterView, where some app class between its runtime class and ViewGroup declares a public
 * instance method that takes one View and returns int. isSupported only delegates to the static
 * check.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Recognises recycling view groups: groups (not AdapterViews) whose own class declares a public
 * method mapping a child view to its int adapter position.
 */
class GroupChecker {
    final SdkContext services;

    GroupChecker(SdkContext services) {
        this.services = services;
    }

    static boolean isGroup(View view) {
        if (!(view instanceof ViewGroup) || view instanceof AdapterView) {
            return false;
        }
        // Walks from the runtime class upward and stops before ViewGroup; the null test only
        // guards the end of the chain.
        for (Class<?> c = view.getClass(); c != ViewGroup.class && c != null; c = c.getSuperclass()) {
            // Reaching a framework class ends the search with false, so only app classes below the
            // first framework ancestor count, and those are checked first.
            if (c.getName().startsWith("android.")) {
                return false;
            }
            // getDeclaredMethods sees only this class's own methods; an inherited one is found
            // when the walk reaches the class that declares it, e.g. public int positionOf(View
            // child).
            for (Method m : c.getDeclaredMethods()) {
                Class<?>[] params = m.getParameterTypes();
                if (Modifier.isPublic(m.getModifiers()) && !Modifier.isStatic(m.getModifiers())
                        && m.getReturnType() == int.class && params.length == 1 && params[0] == View.class) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean isSupported(ViewGroup group) {
        return isGroup(group);
    }
}
