/*
 * Routes each start and end dispatch for an evaluation through one shared path. Evaluations that
 * are not EvaluationToken instances go straight to the next task. For a token, the path collects
 * its keys from the subject's context and marks them in use on the owner. It then submits one
 * KeyDispatchTask per key that the owner's keyStates does not yet hold, and those tasks share one
 * counter, the next task and the mode.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class ChangeDispatcher implements DispatchListener<Evaluation>
{
    /**
     * Supplies the context source, the key-state map, the executor and markKeysInUse that dispatch
     * relies on.
     */
    final ChangeManager owner;

    private ChangeDispatcher(final ChangeManager owner)
    {
        this.owner = owner;
    }

    /**
     * The marker argument is never read; this only forwards owner to the private constructor.
     */
    ChangeDispatcher(final ChangeManager owner, final EmptyMarker marker)
    {
        this(owner);
    }

    @Override
    public void dispatchStart(final Evaluation evaluation, final Task next)
    {
        dispatch(evaluation, next, DispatchMode.START);
    }

    @Override
    public void dispatchEnd(final Evaluation evaluation, final Task next)
    {
        dispatch(evaluation, next, DispatchMode.END);
    }

    private EvalContext findTarget(final Evaluation evaluation)
    {
    	// The context source is read on every lookup, so each dispatch sees the owner's current
    	// source.
    	return owner.contextSource.get().lookup(evaluation.getSubject());
    }

    private void dispatch(final Evaluation evaluation, final Task next, final DispatchMode mode)
    {
        // Only tokens carry keys, so anything else has nothing to wait on and continues at once.
        if (!(evaluation instanceof EvaluationToken))
        {
            next.run();
            return;
        }

        final Set<String> keys;
        try
        {
            keys = ChangeManager.collectKeys((EvaluationToken)evaluation, findTarget(evaluation));
        }
        catch (final RuleException e)
        {
            SdkLog.logWarningForcedThrowable(ChangeManager.TAG, ERROR_MESSAGE, e);
            // If collecting keys fails, a START dispatch still continues the chain, but an END
            // dispatch stops without running next.
            if (mode == DispatchMode.START)
            {
                next.run();
            }
            return;
        }

        // Marks every collected key, including ones already present in keyStates.
        owner.markKeysInUse(keys);

        // Works on a copy so removeAll leaves the key set just passed to markKeysInUse untouched.
        // For example, keys {a,b,c} with only a known leave {b,c}.
        final Set<String> missing = new HashSet<String>(keys);
        missing.removeAll(owner.keyStates.keySet());
        if (missing.isEmpty())
        {
            next.run();
            return;
        }

        // Starts at the missing-key count: 2 for {b,c}, with both listeners sharing this one
        // counter.
        final AtomicInteger pending = new AtomicInteger(missing.size());
        for (final String key : missing)
        {
            dispatchTo(key, new PendingKeyListener(this, pending, next, mode));
        }
    }

    private void dispatchTo(final String key, final KeyChangeListener listener) {
        // The work is queued on the owner's executor, so dispatch returns before any missing key
        // is handled.
        owner.executor.submit(
            new KeyDispatchTask(this, key, listener)
        );
    }

    // Strings are stored XOR-encoded with a five-character key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            // The key cycles every five characters; index 7 uses case 2.
            switch (index % 5)
            {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The warning text logged when collecting keys throws RuleException.
     */
    private static final String ERROR_MESSAGE = decode("");
}
