/*
 * Eleven constants in alphabetical order; the enum has no fields, constructor or methods of its
 * own.
 */
package com.apptimize;

// Kinds of SDK events and errors handed to the event sinks.
enum EventType {
    ADAPTER_CHANGE,
    DEVICE_DISABLED,
    HANG,
    HOOK_FAILED,
    LOCAL_CONFIG_FOUND,
    MISSING_KEY,
    PERSISTENCE_ERROR,
    PROCESS_LOCK_FAILED,
    SESSION,
    SIGNING_CERTIFICATE,
    WRONG_PROCESS
}
