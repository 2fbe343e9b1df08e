/*
 * Forwards session events to a shared DataStore. Before every update, reset or state change, it
 * stamps the store with the runtime's current id, so each action is attributed to whoever is
 * current at that moment.
 */
package com.apptimize;

class ExperimentListener implements SessionListener {
    final DataStore store;

    ExperimentListener(DataStore store) {
        this.store = store;
    }

    @Override
    public void onSessionUpdate(boolean config, ConfigSnapshot snapshot) {
        store.setOwnerId(Runtime.getInstance().getCurrentId());
        store.handleSessionUpdate(config, snapshot);
    }

    @Override
    public void onReset() {
        store.setOwnerId(Runtime.getInstance().getCurrentId());
        store.reset();
        store.load();
    }

    @Override
    public void onStateChange(DeviceInfo previous, DeviceInfo current, TransitionType type) {
        store.setOwnerId(Runtime.getInstance().getCurrentId());

        if(current != null && type == TransitionType.ENTER) {
            store.deviceState.markChanged();
        }

        // Evaluates as (current non-null and not ready) or EXIT. A not-ready device or any exit
        // returns here, after the ENTER mark above has already been recorded.
        if(current != null && !current.getStatus().isReady() || type == TransitionType.EXIT) {
            return;
        }

        store.handleStateChange(previous, current);
    }
}
