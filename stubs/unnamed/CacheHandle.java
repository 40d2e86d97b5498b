package unnamed;

/**
 * Stand-in for androidx.window's window info tracker: reads layout info from its backend.
 */
public final class CacheHandle implements WindowTracker {
    public final CacheBackend backend;

    public CacheHandle(CacheBackend backend) {
        this.backend = backend;
    }
}
