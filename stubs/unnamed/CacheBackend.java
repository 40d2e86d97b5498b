package unnamed;

/**
 * Stand-in for androidx.window's window info backend.
 */
public interface CacheBackend {
}
