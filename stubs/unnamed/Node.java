package unnamed;

/**
 * Stand-in for a future's state node: its state, value and first waiter.
 */
public final class Node {
    public volatile State state;
    public volatile Object value;
    public volatile Waiter next;
}
