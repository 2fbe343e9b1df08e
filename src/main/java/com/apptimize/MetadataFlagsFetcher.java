/*
 * Gets the metadata state flags by passing a MetadataFlagsTask to WorkerThread.runAndWait and
 * returning the set the task stored.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

final class MetadataFlagsFetcher extends Fetcher<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> {
    @Override
    public EnumSet<Apptimize.ApptimizeMetadataStateFlags> fetch() {
        // Starts as an empty set, so an empty set rather than null comes back if the task stores
        // nothing.
        final AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> result = new AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>>(EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class));
        WorkerThread.runAndWait(new MetadataFlagsTask(this, result));
        return result.get();
    }
}
