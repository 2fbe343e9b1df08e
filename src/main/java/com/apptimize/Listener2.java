package com.apptimize;

/**
 * Session and device-state events the data store follows.
 */
interface Listener2 {
    void onSessionUpdate(boolean changed, ConfigSnapshot snapshot);

    void onReset();

    void onStateChange(DeviceInfo previous, DeviceInfo current, TransitionType type);
}
