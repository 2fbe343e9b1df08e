package com.apptimize;

/**
 * Saves every value a PersistentStore holds.
 */
final class SaveTask extends Task {
    private final PersistentStore store;

    SaveTask(PersistentStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.saveAll();
    }
}
