/*
 * A Task whose run forwards to handleCallback on the ComponentBuilder given at construction.
 */
package com.apptimize;

class CallbackTask extends Task {
    final ComponentBuilder owner;

    CallbackTask(ComponentBuilder builder) {
        this.owner = builder;
    }

    @Override
    public void run() {
        owner.handleCallback();
    }
}
