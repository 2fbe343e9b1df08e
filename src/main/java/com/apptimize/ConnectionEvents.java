/*
 * Keeps a process-wide observer list and the time of the last acknowledged connection. onConnected
 * stores the time before running observers, so an observer that calls getLastConnected sees the
 * new value.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells interested parts of the SDK that the dashboard has acknowledged the connection.
 */
final class ConnectionEvents {

    /**
     * A copy-on-write list lets observers be added while onConnected is iterating, without a lock.
     */
    private static final List<Runnable> observers = new CopyOnWriteArrayList<>();

    private static volatile long lastConnected;

    private ConnectionEvents() {
    }

    static void addObserver(Runnable observer) {
        observers.add(observer);
    }

    static long getLastConnected() {
        return lastConnected;
    }

    static void onConnected() {
        lastConnected = System.currentTimeMillis();
        for (Runnable observer : observers) {
            observer.run();
        }
    }
}
