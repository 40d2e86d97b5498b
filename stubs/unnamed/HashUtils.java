// Stand-in for the Kotlin runtime's hash-code helper that data classes use.
package unnamed;

public final class HashUtils {
    private HashUtils() {
    }

    /** Folds one double into a running hash: (acc + hash of value) * multiplier. */
    public static int mix(double value, int acc, int multiplier) {
        return (acc + Double.hashCode(value)) * multiplier;
    }
}
