package com.apptimize;

/**
 * Where a node or variant comes from.
 */
public interface NodeOrigin {
}
