package unnamed;

/**
 * Stand-in for a numbered library key: the key of the context's interceptor, and the default
 * key that window info lookups start with.
 */
public final class KeyHolder {
    public static final ContextKey interceptorKey = new ContextKey();
    public static final KeyHolder DEFAULT = new KeyHolder(0);

    public final int n;

    public KeyHolder(int n) {
        this.n = n;
    }
}
