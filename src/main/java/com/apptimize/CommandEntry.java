/*
 * Pairs a command entry's optional id with the conditions to evaluate, holding both as given.
 */
package com.apptimize;

import java.util.List;

/**
 * One entry of an "evaluate" command: an id and the conditions to evaluate for it.
 */
class CommandEntry {

    /**
     * Null when the entry's JSON had no id.
     */
    private final Long id;

    private final List<Condition> conditions;

    CommandEntry(Long id, List<Condition> conditions) {
        this.id = id;
        this.conditions = conditions;
    }

    Long getId() {
        return this.id;
    }

    List<Condition> getConditions() {
        return this.conditions;
    }
}
