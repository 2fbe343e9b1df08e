package com.apptimize;

/**
 * What a preprocessor ({@link Listener3}) is dispatched with.
 */
public interface TreeElement {
}
