/*
 * Extends ViewTreeNode with the lifecycle calls a bound view node supports, from starting and
 * attaching to binding attributes, pausing and releasing.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface ViewHolder extends ViewTreeNode
{
    void start();
    void refresh();

    void attach(ViewTreeNode parent, Integer positionInParent);
    void refreshChildren();

    void bind(ViewAttribute<?, ?, ?> attribute, Method listenerMethod);

    void pause();

    void resume();

    void release();
}
