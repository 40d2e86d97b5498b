package unnamed;

/**
 * Stand-in for androidx.window's backend override slot: holds a backend set in place of the
 * built one, none unless set.
 */
public final class Cache {
    public final Settings settings;
    public volatile CacheBackend backend;

    public Cache(Settings settings) {
        this.settings = settings;
    }

    public CacheBackend get() {
        return backend;
    }
}
