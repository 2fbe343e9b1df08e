/*
 * A NodeStatus with the single value DEFAULT.
 */
package com.apptimize;

public enum Status implements NodeStatus {
    DEFAULT
}
