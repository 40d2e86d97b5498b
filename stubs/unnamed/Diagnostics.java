package unnamed;

/**
 * Stand-in for kotlinx.coroutines' debug switch: whether exceptions get recovered stack traces.
 */
public final class Diagnostics {
    public static boolean traceMode;

    private Diagnostics() {
    }
}
