/*
 * Wraps one ConfigPayload as an element of a PayloadListValue's list.
 */
package com.apptimize;

/**
 * One payload of a payload-list variable.
 */
public class PayloadEntry {
    public final ConfigPayload payload;

    public PayloadEntry(ConfigPayload payload) {
        this.payload = payload;
    }
}
