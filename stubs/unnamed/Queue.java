package unnamed;

import kotlin.Unit;

/**
 * Stand-in for kotlinx.coroutines' job node: a list node that a job calls when it completes.
 */
public abstract class Queue extends LinkedListNode {
    public Object invoke(Object cause) {
        onException((Throwable) cause);
        return Unit.INSTANCE;
    }

    public abstract void onException(Throwable cause);

    /** Resumes the waiting continuation, when there is one. */
    public void resume(WaitingNode waiter) {
        if (waiter != null) {
            waiter.continuation.resumeWith(Unit.INSTANCE);
        }
    }
}
