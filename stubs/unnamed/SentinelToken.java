package unnamed;

/**
 * Stand-in for kotlinx.coroutines' symbol: a named marker value compared by identity.
 */
public final class SentinelToken {
    public final String name;
    public final int n;

    public SentinelToken(String name, int n) {
        this.name = name;
        this.n = n;
    }

    @Override
    public String toString() {
        return "<" + name + ">";
    }
}
