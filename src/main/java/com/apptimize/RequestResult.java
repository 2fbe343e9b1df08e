/*
 * Four outcomes, one for each method of RequestCallback.
 */
package com.apptimize;

/**
 * How a request ended.
 */
enum RequestResult {
    SUCCESS,
    FAILURE,
    ABORTED,
    SKIPPED
}
