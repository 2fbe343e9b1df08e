/*
 * Single-constant enum, DEFAULT, that can be passed wherever a NodeOrigin is expected.
 */
package com.apptimize;

public enum Origin implements NodeOrigin {
    DEFAULT
}
