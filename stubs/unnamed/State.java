package unnamed;

/**
 * Stand-in for a future's state marker; DONE is the state after a consume.
 */
public final class State {
    public static final State DONE = new State();
}
