package com.apptimize;

import java.lang.reflect.Method;

public interface ViewHolder extends ViewTreeNode
{
    void start();
    void stop();

    void attach(ViewTreeNode parent, Integer positionInParent);
    void detach();

    void bind(Callback<?, ?, ?> callback, Method listenerMethod);

    void pause();

    void resume();

    void release();
}
