/*
 * Bound service that hands a binding client the binder of the SDK's Messenger, fetched afresh on
 * every bind.
 */
package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The SDK's service: other processes of the app bind to it to reach the SDK's Messenger.
 */
public class ApptimizeService extends Service {

    static final String TAG = ApptimizeService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        Messenger messenger = new MessengerFetcher(this).fetch();
        // With no Messenger available, onBind returns null and the client gets no binder.
        return messenger == null ? null : messenger.getBinder();
    }
}
