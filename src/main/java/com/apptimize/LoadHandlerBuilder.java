/*
 * Collects the ImageLoader, then a command and method through forMethod, and turns them into a
 * LoadHandler bound to a dispatcher.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** Builds the {@link LoadHandler} of a dashboard command. */
class LoadHandlerBuilder {
    final ImageLoader imageLoader;
    private String command;
    private Method target;

    LoadHandlerBuilder(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    LoadHandlerBuilder forMethod(String command, Method target) {
        this.command = command;
        this.target = target;
        return this;
    }

    /**
     * forMethod must run first: otherwise the target is null, and the LoadHandler constructor
     * dereferences it when it calls setAccessible.
     */
    LoadHandler register(ThreadDispatcher dispatcher) {
        return new LoadHandler(imageLoader, command, target, dispatcher);
    }
}
