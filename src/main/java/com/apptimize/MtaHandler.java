/*
 * Callback interface with one no-argument handle method that returns nothing.
 */
package com.apptimize;

interface MtaHandler {
    void handle();
}
