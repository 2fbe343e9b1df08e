/*
 * Holds two dump texts with their thread counts, all set once in the constructor, and toString
 * joins them into one report.
 */
package com.apptimize;

/**
 * The stacks of all threads at a hang: those the hang may depend on, and the others.
 */
class ThreadDump {

    private final String dependencyDump;

    private final int dependencyCount;

    private final String otherDump;

    private final int otherCount;

    ThreadDump(String dependencyDump, int dependencyCount, String otherDump, int otherCount) {
        this.dependencyDump = dependencyDump;
        this.dependencyCount = dependencyCount;
        this.otherDump = otherDump;
        this.otherCount = otherCount;
    }

    String getDependencyDump() {
        return this.dependencyDump;
    }

    int getDependencyCount() {
        return this.dependencyCount;
    }

    String getOtherDump() {
        return this.otherDump;
    }

    int getOtherCount() {
        return this.otherCount;
    }

    @Override
    public String toString() {
        // For counts 2 and 5 the report reads "2 dependency threads:", the dependency dump, "5
        // other threads:", then the other dump, each starting on a new line.
        return this.dependencyCount + " dependency threads:\n" + this.dependencyDump
                + "\n" + this.otherCount + " other threads:\n" + this.otherDump;
    }
}
