package com.apptimize;

/**
 * What a preprocessor ({@link DispatchListener}) is dispatched with.
 */
public interface TreeElement {
}
