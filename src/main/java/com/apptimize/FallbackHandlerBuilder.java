package com.apptimize;

import java.lang.reflect.Method;

/** Builds the {@link FallbackHandler} of a dashboard command. */
class FallbackHandlerBuilder {
    final ImageLoader imageLoader;
    private String command;
    private Method target;

    FallbackHandlerBuilder(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    FallbackHandlerBuilder forMethod(String command, Method target) {
        this.command = command;
        this.target = target;
        return this;
    }

    FallbackHandler register(ThreadDispatcher dispatcher) {
        return new FallbackHandler(imageLoader, command, target, dispatcher);
    }
}
