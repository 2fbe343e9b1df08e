/*
 * Each setter stores its value and returns self(), which subclasses implement as return this, so
 * chains keep the subclass type. build hands the whole builder to the ExperimentSummaryRequest
 * constructor.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds an ExperimentSummaryRequest: a count, a set of ids and a list of item specs.
 *
 * @param <T> the concrete builder, returned by the setters
 */
abstract class ExperimentSummaryBuilder<T extends ExperimentSummaryBuilder<T>> extends AbstractBuilder<T, ExperimentSummaryRequest> {
    private int count;
    /**
     * Starts as an empty HashSet, so getIds is never null unless setIds is given null.
     */
    private Set<Long> ids = new HashSet<Long>();
    private List<ItemSpec> entries = new ArrayList<ItemSpec>();

    ExperimentSummaryBuilder(RecordType type) {
        super(type);
    }

    T setCount(int count) {
        this.count = count;
        return self();
    }

    T setIds(Set<Long> ids) {
        // Stores the caller's set itself, not a copy, so later changes to that set are seen
        // through getIds.
        this.ids = ids;
        return self();
    }

    T setEntries(List<ItemSpec> entries) {
        this.entries = entries;
        return self();
    }

    int getCount() {
        return count;
    }

    Set<Long> getIds() {
        return ids;
    }

    List<ItemSpec> getEntries() {
        return entries;
    }

    @Override
    public ExperimentSummaryRequest build() {
        return new ExperimentSummaryRequest(this);
    }
}
