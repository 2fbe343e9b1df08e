/*
 * Gives the app's pairing UI a code for this device: a still-valid code is extended, a null answer
 * from that means none is valid and a fresh code is created, and the callback receives whichever
 * one results.
 */
package com.apptimize;

import android.content.Context;

/**
 * Hands the device's pairing code to the app's pairing UI, making a new code when none is valid.
 */
class PairingPrompt {

    final Context context;

    PairingPrompt(Context context) {
        this.context = context;
    }

    void attach(CustomerCallback callback) {
        String code = PairingManager.extendPairingCode(this.context);
        if (code == null) {
            code = PairingManager.createPairingCode(this.context);
        }
        callback.onPairingCode(code);
    }
}
