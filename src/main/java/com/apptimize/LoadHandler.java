/*
 * Binds one command name to a reflected ImageLoader method. handle compares the incoming name,
 * checks the thread through the dispatcher, and calls the method with the string argument. A
 * caller can offer a name to several handlers in turn and stop at the first one that returns true.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Runs an ImageLoader method for the dashboard command it was registered for. */
class LoadHandler {
    private static final String TAG = LoadHandler.class.getSimpleName();
    final ImageLoader imageLoader;
    final String command;
    final Method target;
    final ThreadDispatcher dispatcher;

    LoadHandler(ImageLoader imageLoader, String command, Method target, ThreadDispatcher dispatcher) {
        this.imageLoader = imageLoader;
        this.command = command;
        this.target = target;
        this.dispatcher = dispatcher;
        // Lets invoke reach the target even when it is not public; this is done once here rather
        // than on every call.
        target.setAccessible(true);
    }

    /** Runs the target with the argument if the command is ours; tells whether it was. */
    boolean handle(String name, String argument) {
        if (!command.equals(name)) {
            return false;
        }
        dispatcher.checkThread();
        try {
            target.invoke(imageLoader, argument);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Failures of the call, including exceptions thrown inside the target, are only
            // logged, and the command still counts as handled.
            SdkLog.logWarningForcedThrowable(TAG, command, e);
        }
        return true;
    }
}
