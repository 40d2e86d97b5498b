package unnamed;

/**
 * Stand-in for kotlinx.coroutines' numbered state marker, compared by identity.
 */
public final class StateFlag {
    public final int n;

    public StateFlag(int n) {
        this.n = n;
    }
}
