package unnamed;

import kotlin.UninitializedPropertyAccessException;

/**
 * Stand-in for Kotlin runtime helpers: null-safe equality, the lateinit error, and
 * kotlinx.coroutines' prepared marker.
 */
public final class RangeUtils {
    public static final Prepared READY = new Prepared();

    private RangeUtils() {
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static void fail(String propertyName) {
        throw new UninitializedPropertyAccessException("lateinit property " + propertyName + " has not been initialized");
    }
}
