package unnamed;

/**
 * Stand-in for androidx.window's window metrics calculator.
 */
public final class WindowMetricsSource {
    public static final WindowMetricsSource INSTANCE = new WindowMetricsSource();
}
