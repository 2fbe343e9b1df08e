/*
 * Two boolean switches that implementations answer on each call.
 */
package com.apptimize;

/**
 * Switches read by the SDK's storage and tasks.
 */
public interface SdkSettings {

    boolean isEnabled();

    boolean isPersistenceEnabled();
}
