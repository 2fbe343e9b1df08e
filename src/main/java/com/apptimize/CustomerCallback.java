/*
 * Subclasses implement onPairingCode. The SDK installs the listener through the package-private
 * setter, and getListener returns null until that happens.
 */
package com.apptimize;

/**
 * The app's pairing UI: it shows the pairing code and reports through the listener once the user
 * has entered it on the dashboard.
 */
public abstract class CustomerCallback {

    private PairingListener listener;

    public abstract void onPairingCode(String code);

    void setListener(PairingListener listener) {
        this.listener = listener;
    }

    protected PairingListener getListener() {
        return this.listener;
    }
}
