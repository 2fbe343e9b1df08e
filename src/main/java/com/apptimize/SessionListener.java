/*
 * Three callbacks; onStateChange gets the device info before and after a transition, with its
 * type.
 */
package com.apptimize;

/**
 * Session and device-state events the data store follows.
 */
interface SessionListener {
    void onSessionUpdate(boolean changed, ConfigSnapshot snapshot);

    void onReset();

    void onStateChange(DeviceInfo previous, DeviceInfo current, TransitionType type);
}
