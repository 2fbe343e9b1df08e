/*
 * Both abstract methods may throw IOException; the shared tag, the class's simple name, is for
 * logging.
 */
package com.apptimize;

import java.io.IOException;

/**
 * A lock that serializes work across the app's processes (or threads, before the SDK is set up).
 */
public abstract class FileLock {

    static final String tag = FileLock.class.getSimpleName();

    public abstract void lock() throws IOException;

    public abstract void release() throws IOException;
}
