package unnamed;

/**
 * Stand-in for a library argument check: throws IllegalArgumentException with the joined message.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static void throwIllegalArgument(String first, int a, String second, int b) {
        throw new IllegalArgumentException(first + a + second + b);
    }
}
