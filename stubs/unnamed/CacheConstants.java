package unnamed;

/**
 * Stand-in for a library constant: the number of processor cores.
 */
public final class CacheConstants {
    public static final int numberOfCores = Runtime.getRuntime().availableProcessors();

    private CacheConstants() {
    }
}
