/*
 * Declares only getters, one for each shared service; three of them return separate EventHubs and
 * two return separate SdkSettings, so callers must pick the right one by its method.
 */
package com.apptimize;

/**
 * The SDK's shared services, created once by the core and handed to every part that needs them.
 */
public interface SdkContext {

    EventHub getEventTracker();

    EventHub getEventDispatcher();

    EventHub getEventBus();

    ErrorReporter getErrorReporter();

    ThreadDispatcher getDispatcher();

    SdkSettings getSettings();

    SdkSettings getStorageSettings();

    TaskFactory getTaskFactory();

    BlockingTaskRunner getTaskRunner();

    SessionInfo getSessionInfo();
}
