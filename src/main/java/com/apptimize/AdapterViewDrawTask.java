/*
 * Task whose run asks the held AdapterListener to update; the AdapterViewHook reference is stored
 * but not used by run.
 */
package com.apptimize;

class AdapterViewDrawTask extends Task {
    final AdapterListener adapterViewNode;
    final AdapterViewHook owner;

    AdapterViewDrawTask(AdapterViewHook hook, AdapterListener listener) {
        this.owner = hook;
        this.adapterViewNode = listener;
    }

    @Override
    public void run() {
        this.adapterViewNode.update();
    }
}
