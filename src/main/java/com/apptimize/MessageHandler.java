/*
 * process reads the message's bundle. When the bundle has a checksum, a ChecksumTask runs right
 * away with the expected value and the CRC32 of the name. Otherwise the category, name and time
 * are queued as an event with no arguments.
 */
package com.apptimize;

import android.os.Bundle;
import android.os.Message;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Processes a message received by the SDK service: an event to queue, or a checksum to verify.
 */
class MessageHandler {

    static final String TAG = MessageHandler.class.getSimpleName();

    static final String CATEGORY = "category";

    static final String NAME = "name";

    static final String TIME = "time";

    static final String CHECKSUM = "checksum";

    final ServiceController controller;

    MessageHandler(ServiceController controller) {
        this.controller = controller;
    }

    void process(Message msg) {
        Bundle data = msg.getData();
        String name = data.getString(NAME);
        if (data.containsKey(CHECKSUM)) {
            // Runs synchronously on the calling thread; if the name is missing, Bundle.getString
            // gives null and checksum fails on getBytes.
            new ChecksumTask(this, name, data.getLong(CHECKSUM), checksum(name)).run();
            return;
        }
        // A missing time reads as 0L from Bundle.getLong.
        this.controller.queueEvent(data.getString(CATEGORY), name, data.getLong(TIME), new Object[0]);
    }

    static long checksum(String value) {
        CRC32 crc = new CRC32();
        crc.update(value.getBytes(StandardCharsets.UTF_8));
        // CRC32 gives an unsigned 32-bit value in a long, from 0 to 4294967295, computed over the
        // UTF-8 bytes.
        return crc.getValue();
    }
}
