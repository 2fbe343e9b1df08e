/*
 * Events are typed by EventType; track takes optional string properties, while dispatch and post
 * take an arbitrary payload.
 */
package com.apptimize;

import java.util.Map;

/**
 * Receives the SDK's analytics events.
 */
public interface EventHub {

    void track(EventType type);

    void track(EventType type, Map<String, String> properties);

    void dispatch(EventType type, Object payload);

    void post(EventType type, Object payload);
}
