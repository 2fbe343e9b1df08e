/*
 * Copies the core's metadata state flags into the shared AtomicReference. When the call guard says
 * to skip, or no core is set up, the reference is left as it was, so whoever reads it sees its
 * earlier value.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

final class MetadataFlagsTask extends Task {
    final MetadataFlagsFetcher owner;
    final AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> result;

    MetadataFlagsTask(MetadataFlagsFetcher owner, AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        // The guard is optional; when none is set, the call always goes ahead.
        if (Apptimize.callGuard != null && Apptimize.callGuard.shouldSkip(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, "metadata state")) {
            return;
        }
        if (Apptimize.core == null) {
            SdkLog.logWarningForced(Apptimize.TAG, "not set up: metadata state");
            return;
        }
        // The only path that writes a result.
        result.set(Apptimize.core.getMetadataStateFlags());
    }
}
