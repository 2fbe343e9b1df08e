/*
 * One method, persist, with no arguments or result, that saves the SDK's state.
 */
package com.apptimize;

/**
 * Saves SDK state.
 */
public interface Persister {

    void persist();
}
