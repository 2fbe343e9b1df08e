/*
 * Lets the app's pairing UI report that the code was entered: pairing restarts on the manager
 * right away, on the caller's thread, and the wait for the result runs as a background task, so
 * the caller never blocks.
 */
package com.apptimize;

/**
 * Given to the app's pairing UI; the app calls it once the code has been entered on the dashboard.
 */
public class PairingListener {

    final PairingManager manager;

    PairingListener(PairingManager manager, EmptyMarker marker) {
        this.manager = manager;
    }

    /** Checks the pairing code with the server again and, once it answers, applies the result. */
    public void onCodeEntered() {
        this.manager.restartPairing();
        TaskExecutors.background.submit(new Runnable() {
            @Override
            public void run() {
                manager.awaitPairingResult();
            }
        });
    }
}
