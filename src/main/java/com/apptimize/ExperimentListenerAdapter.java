/*
 * Passes each enrollment and unenrollment callback for a variant, unchanged, to the DataStore
 * given at construction, so the store can receive events as an EnrollmentListener.
 */
package com.apptimize;

class ExperimentListenerAdapter implements EnrollmentListener {

    final DataStore dataStore;

    ExperimentListenerAdapter(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public void onEnrolled(Variant variant) {
        dataStore.onEnrolled(variant);
    }

    @Override
    public void onUnenrolled(Variant variant, Apptimize.UnenrollmentReason reason) {
        dataStore.onUnenrolled(variant, reason);
    }

}
