/*
 * Drives the job completion chain and LockedFieldUpdater by hand. ResumeContinuation moves past
 * children that are already finished and completes the parent with the step's result once a
 * running child completes. ResumeOnCancel resumes or fails its parent depending on the cancel
 * cause. LinkNode relinks a node and resumes a waiter depending on whether a failure is passed.
 * The updater's compare-and-set methods match by identity.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import org.junit.Test;

/** The job completion chain and the locked field updates. */
public class JobChainAndLockTest {
    /**
     * Tags the value it receives, so the parent's final state shows that the step ran on "v".
     */
    final Step step = v -> "final " + v;

    @Test
    public void resumeContinuationHandsStepOn() {
        Job parent = new Job();
        JobCore finished = new JobCore();
        finished.complete("d");
        JobCore running = new JobCore();
        ResumeOnCancel first = new ResumeOnCancel(new JobCore());
        parent.addNode(first);
        parent.addNode(new ResumeOnCancel(finished));
        parent.addNode(new ResumeOnCancel(running));
        // Starting after first, the finished child is passed over and the parent stays active
        // while it waits on the running one. That child's completion then sets the parent's state
        // to the step's result.
        new ResumeContinuation(parent, step, first, "v").invoke(null);
        assertTrue(parent.isActive());
        running.complete("r");
        assertEquals("final v", parent.getState());
    }

    @Test
    public void resumeOnCancel() {
        JobCore parent = new JobCore();
        JobCore child = new JobCore();
        ResumeOnCancel handler = new ResumeOnCancel(child);
        parent.addNode(handler);
        // A CancellationException cause returns true and leaves the parent active. Any other cause
        // returns false, fails the parent, and leaves in the child an ExpectedState whose cause is
        // the parent.
        assertTrue(handler.shouldResume(new CancellationException()));
        assertTrue(parent.isActive());
        assertFalse(handler.shouldResume(new IOException()));
        assertFalse(parent.isActive());
        assertSame(parent, ((ExpectedState) child.getState()).cause);
    }

    @Test
    public void linkNode() {
        JobCore job = new JobCore();
        Queue queue = new Queue() {
            public void onException(Throwable cause) { }
        };
        LinkNode op = new LinkNode(queue, job, ExpectedState.ACTIVE);
        // prepare returns null while the job is active and RangeUtils.READY once the job has been
        // cancelled.
        assertNull(op.prepare(null));
        CoroutinePiecesTest.Rec waiting = new CoroutinePiecesTest.Rec();
        op.next = new WaitingNode(waiting);
        LinkedListNode failed = new LinkedListNode();
        failed.link = op;
        // With a failure argument, the node's link moves to op.next and the waiter is not resumed.
        // With null, the link becomes the queue and the waiter is resumed exactly once.
        op.resolveNode(failed, "failure");
        assertSame(op.next, failed.link);
        assertTrue(waiting.results.isEmpty());
        LinkedListNode ok = new LinkedListNode();
        ok.link = op;
        op.resolveNode(ok, null);
        assertSame(queue, ok.link);
        assertEquals(1, waiting.results.size());
        job.tryCancel(null);
        assertSame(RangeUtils.READY, op.prepare(null));
    }

    @Test
    public void lockedFieldUpdates() {
        LockedFieldUpdater u = new LockedFieldUpdater();
        Node n = new Node();
        n.value = "v";
        // casValue compares by identity, so an equal but distinct string fails.
        assertFalse(u.casValue(n, new String("v"), "w"));
        assertTrue(u.casValue(n, n.value, "w"));
        assertEquals("w", n.value);
        Waiter w = new Waiter();
        assertFalse(u.casNext(n, w, w));
        assertTrue(u.casNext(n, null, w));
        assertSame(w, n.next);
        State s = new State();
        n.state = s;
        // tryConsume succeeds only for the current state object and replaces it with State.DONE. A
        // repeat call with the same state therefore fails.
        assertFalse(u.tryConsume(n, new State()));
        assertTrue(u.tryConsume(n, s));
        assertSame(State.DONE, n.state);
        assertFalse(u.tryConsume(n, s));
    }
}
