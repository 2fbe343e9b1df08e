/*
 * Runnable that fetches one key for a listener by calling fetchKey on the dispatcher's owner,
 * whenever its executor runs it.
 */
package com.apptimize;

final class KeyDispatchTask implements Runnable {
    final ChangeDispatcher dispatcher;
    final String key;
    final KeyChangeListener listener;

    KeyDispatchTask(ChangeDispatcher dispatcher, String key, KeyChangeListener listener) {
        this.dispatcher = dispatcher;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void run() {
        dispatcher.owner.fetchKey(key, listener);
    }
}
