package unnamed;

import java.util.ArrayList;

/**
 * Stand-in for kotlinx.coroutines' job: ACTIVE until it completes once, with a value or a cancel;
 * then it calls each node added while it was active.
 */
public class JobCore {
    final ArrayList<Queue> nodes = new ArrayList<>();
    private Object state = ExpectedState.ACTIVE;

    public synchronized Object getState() {
        return state;
    }

    public synchronized boolean isActive() {
        return state == ExpectedState.ACTIVE;
    }

    /** Cancels an active job; the cause may be a Throwable or the job that cancels it. */
    public boolean tryCancel(Object cause) {
        return complete(new ExpectedState(cause));
    }

    /** Adds a node to call on completion; false once the job is no longer active. */
    public synchronized boolean addNode(Queue node) {
        if (state != ExpectedState.ACTIVE) {
            return false;
        }
        if (node instanceof CancellingNode) {
            ((CancellingNode) node).job = this;
        }
        nodes.add(node);
        return true;
    }

    public boolean complete(Object value) {
        Queue[] toCall;
        synchronized (this) {
            if (state != ExpectedState.ACTIVE) {
                return false;
            }
            state = value;
            toCall = nodes.toArray(new Queue[0]);
        }
        Object cause = value instanceof ExpectedState ? ((ExpectedState) value).cause : null;
        for (Queue node : toCall) {
            node.invoke(cause instanceof Throwable ? cause : null);
        }
        return true;
    }
}
