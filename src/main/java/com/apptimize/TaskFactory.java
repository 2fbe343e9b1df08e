/*
 * Declares createTask, which wraps a Runnable in a DebouncedTask.
 */
package com.apptimize;

/**
 * Makes deferred tasks.
 */
public interface TaskFactory {

    DebouncedTask createTask(Runnable task);
}
