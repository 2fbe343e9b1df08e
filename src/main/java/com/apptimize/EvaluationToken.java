/*
 * Pairs a subject with a Condition; getKeys asks the condition for the key URLs it needs in a
 * given EvalContext and lets any RuleException propagate.
 */
package com.apptimize;

import java.util.Set;

/**
 * An evaluation step that depends on a targeting condition, whose remote keys must be loaded first.
 */
class EvaluationToken implements Evaluation {
    private final String subject;
    private final Condition condition;

    EvaluationToken(String subject, Condition condition) {
        this.subject = subject;
        this.condition = condition;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    Condition getCondition() {
        return condition;
    }

    /**
     * The key URLs the condition needs in this context.
     */
    Set<String> getKeys(EvalContext context) throws RuleException {
        // Nothing is cached, so every call recomputes the keys from the given context.
        return condition.getKeys(context);
    }
}
