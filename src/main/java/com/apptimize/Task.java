/*
 * A Runnable base class whose subclasses must implement run; it also carries three public static
 * ints.
 */
package com.apptimize;

/**
 * A unit of the SDK's work, run on a worker, the main thread or the caller's thread.
 */
public abstract class Task implements Runnable {
    public static int flag;
    public static int count;
    public static int counter;

    @Override
    public abstract void run();
}
