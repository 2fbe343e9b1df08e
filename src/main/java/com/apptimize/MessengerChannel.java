/*
 * A channel backed by a Messenger: it exposes the Messenger, handles incoming messages, sends
 * outgoing ones and logs named timings in milliseconds.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/**
 * The Messenger endpoint through which the app's processes talk to the SDK service.
 */
interface MessengerChannel {

    Messenger getMessenger();

    void handleMessage(Message message);

    void sendMessage(Message message);

    void logTiming(String name, long millis);
}
