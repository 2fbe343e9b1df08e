/*
 * Subclasses supply fetch; the base class holds no state.
 */
package com.apptimize;

/**
 * Reads a value for the caller, usually by running a task on the worker thread and waiting for it.
 */
abstract class Fetcher<T> {
    public abstract T fetch();
}
