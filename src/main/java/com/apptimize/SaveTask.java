/*
 * A task that calls saveAll on its store through SafeRunner, so anything saveAll throws is logged
 * under the PersistentStore tag rather than passed on to the caller.
 */
package com.apptimize;

/**
 * Saves every value a PersistentStore holds; a failure to reach its database is logged.
 */
final class SaveTask extends Task {
    private final PersistentStore store;

    SaveTask(PersistentStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        SafeRunner.run(PersistentStore.class.getSimpleName(), store::saveAll);
    }
}
