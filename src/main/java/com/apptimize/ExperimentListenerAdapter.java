package com.apptimize;

class ExperimentListenerAdapter implements ExperimentListener {

    final DataStore dataStore;

    ExperimentListenerAdapter(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public void onEnrolled(Variant variant) {
        DataStore.access$700(dataStore, variant);
    }

    @Override
    public void onUnenrolled(Variant variant, Apptimize.UnenrollmentReason reason) {
        DataStore.access$800(dataStore, variant, reason);
    }

}
