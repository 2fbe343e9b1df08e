/*
 * Tests ChangeManager's dispatch listener against a StubServer on a free local port. Each dispatch
 * gets an evaluation plus a continuation Task; when the evaluation is a token, the manager asks it
 * for key URLs. Keys missing from keyStates are fetched on the single-thread executor, and the
 * continuation runs once they are done. The CountDownLatch lets the test wait for a continuation
 * that may run on the executor thread.
 */
package com.apptimize;

import static org.junit.Assert.*;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

/** An evaluation step waits until the key URLs it needs are fetched from the server. */
@RunWith(RobolectricTestRunner.class)
public class ChangeDispatcherTest {
    /**
     * Port 0 lets the server take any free port; baseUrl gives the address the keys are built
     * from.
     */
    private final StubServer server = StubServer.start(0);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ChangeManager manager = new ChangeManager(executor, subject -> null);

    @After
    public void stop() {
        executor.shutdownNow();
        server.stop();
    }

    // with its blank strings Condition.fromJson builds no key operand: the token names its keys
    private static EvaluationToken token(Set<String> keys, boolean fails) {
        // fails=true makes getKeys throw RuleException, standing for a rule that cannot name its
        // keys; otherwise the given set is returned unchanged.
        return new EvaluationToken("subject", null) {
            @Override
            Set<String> getKeys(EvalContext context) throws RuleException {
                if (fails) throw new RuleException("no key");
                return keys;
            }
        };
    }

    private static Task counting(AtomicInteger runs, CountDownLatch done) {
        return new Task() {
            @Override
            public void run() {
                runs.incrementAndGet();
                done.countDown();
            }
        };
    }

    @Test
    public void continuationRunsAfterEveryMissingKeyWasFetched() throws Exception {
        server.putDocument("/k1", new JSONObject().put("a", 1));
        String k1 = server.baseUrl() + "/k1", k2 = server.baseUrl() + "/k2";
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(1);

        // /k1 is served and /k2 was never put, so the manager fetches both, keeps only the body of
        // k1, and then runs the continuation once; the latch caps the wait at ten seconds.
        manager.getListener().dispatchStart(token(new HashSet<>(Arrays.asList(k1, k2)), false), counting(runs, done));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("{\"a\":1}", manager.keyStates.get(k1));
        assertFalse(manager.keyStates.containsKey(k2)); // 404: tried, not kept
        assertEquals(1, server.requestCount("/k1"));

        // known key: runs at once, no new request
        manager.getListener().dispatchEnd(token(new HashSet<>(Arrays.asList(k1)), false), counting(runs, new CountDownLatch(1)));
        assertEquals(2, runs.get());
        assertEquals(1, server.requestCount("/k1"));
    }

    @Test
    public void plainStepsAndRuleErrorsFollowTheMode() {
        AtomicInteger runs = new AtomicInteger();
        DispatchListener<Evaluation> listener = manager.getListener();
        // These lambdas are plain evaluations, not tokens, so no keys are looked up and both modes
        // run the continuation at once.
        listener.dispatchStart(() -> "subject", counting(runs, new CountDownLatch(1)));
        listener.dispatchEnd(() -> "subject", counting(runs, new CountDownLatch(1)));
        assertEquals(2, runs.get());

        // In START mode a rule error still lets the step go on, so runs goes from 2 to 3.
        listener.dispatchStart(token(null, true), counting(runs, new CountDownLatch(1)));
        assertEquals(3, runs.get());
        listener.dispatchEnd(token(null, true), counting(runs, new CountDownLatch(1)));
        assertEquals(3, runs.get()); // END mode drops the step on a rule error
    }
}
