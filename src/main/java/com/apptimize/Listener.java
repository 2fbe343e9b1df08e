package com.apptimize;

import java.lang.reflect.Method;

public interface Listener extends ComponentNode2
{
    void start();
    void stop();

    void attach(ComponentNode2 parent, Integer positionInParent);
    void detach();

    void bind(Callback<?, ?, ?> callback, Method listenerMethod);

    void pause();

    void resume();

    void release();
}
