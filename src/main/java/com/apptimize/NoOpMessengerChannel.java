/*
 * Implements every channel call as nothing: sends, incoming messages and timings are all dropped.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/**
 * The channel of a process that does not host the SDK service: it has no Messenger and drops messages.
 */
class NoOpMessengerChannel implements MessengerChannel {

    @Override
    public Messenger getMessenger() {
        // Callers that use the Messenger must check for null before using it.
        return null;
    }

    @Override
    public void handleMessage(Message message) {
    }

    @Override
    public void sendMessage(Message message) {
    }

    @Override
    public void logTiming(String name, long millis) {
    }
}
