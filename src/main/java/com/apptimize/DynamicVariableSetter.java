/*
 * Running it only enqueues a SetDynamicVariableTask built from this name and value; the set itself
 * happens on WorkerThread.
 */
package com.apptimize;

final class DynamicVariableSetter extends Task {
    final String dynVar;
    final Object value;

    DynamicVariableSetter(String dynVar, Object value) {
        this.dynVar = dynVar;
        this.value = value;
    }

    @Override
    public void run() {
        WorkerThread.enqueue(new SetDynamicVariableTask(this));
    }
}
