package unnamed;

/**
 * Stand-in for the receiver of a suspending hand-over: answers a value at once, or returns
 * COROUTINE_SUSPENDED and resumes the continuation with its answer later.
 */
public interface Owner {
    Object take(Object value, Resumable continuation);
}
