package com.apptimize;

public interface Listener3<T> {
    void dispatchStart(T component, Task task);

    void dispatchEnd(T component, Task task);
}
