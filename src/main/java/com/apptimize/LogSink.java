/*
 * Formats each log call as priority, tag and message, adds the stack trace when a throwable is
 * given, and stores the line in a shared ring buffer.
 */
package com.apptimize;

/**
 * Keeps the SDK's recent log lines for diagnostics.
 */
final class LogSink {
    /**
     * Holds up to 200 lines.
     */
    static final RingBuffer<String> lines = new RingBuffer<String>(200);

    private LogSink() {
    }

    static void log(int priority, String tag, String message, Throwable tr) {
        StringBuilder line = new StringBuilder().append(priority).append(' ').append(tag).append(' ').append(message);
        if (tr != null) {
            line.append('\n').append(android.util.Log.getStackTraceString(tr));
        }
        lines.add(line.toString());
    }
}
