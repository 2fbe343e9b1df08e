/*
 * Called around a task's dispatch, with the component it runs for.
 */
package com.apptimize;

public interface DispatchListener<T> {
    void dispatchStart(T component, Task task);

    void dispatchEnd(T component, Task task);
}
