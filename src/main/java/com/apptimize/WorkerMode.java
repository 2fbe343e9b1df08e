/*
 * Modes of the worker; WorkerThread sets ACTIVE on start and IDLE on stop.
 */
package com.apptimize;

enum WorkerMode {
    ACTIVE,
    PASSIVE,
    IDLE
}
