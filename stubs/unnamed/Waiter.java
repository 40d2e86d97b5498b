package unnamed;

/**
 * Stand-in for a future's waiting thread, in a list of waiters.
 */
public final class Waiter {
    public volatile Waiter next;
    public volatile Thread thread;
}
