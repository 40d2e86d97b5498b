package unnamed;

import kotlin.Unit;

/**
 * Stand-in for kotlinx.coroutines' job node: a list node that a job calls when it completes.
 */
public abstract class Queue extends Node2 {
    public Object invoke(Object cause) {
        onException((Throwable) cause);
        return Unit.INSTANCE;
    }

    public abstract void onException(Throwable cause);

    /** Resumes the waiting continuation, when there is one. */
    public void resume(Waiter2 waiter) {
        if (waiter != null) {
            waiter.continuation.resumeWith(Unit.INSTANCE);
        }
    }
}
