package unnamed;

/**
 * Stand-in for androidx.window's calculator setting: 0 leaves the metrics undecorated.
 */
public final class WindowMetricsDefaults {
    public static int mode;

    private WindowMetricsDefaults() {
    }
}
